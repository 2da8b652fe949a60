/*
 * Describes a fixed information row placed in a KanjiHeaderItem section, inflated from its own
 * layout and kept neither selectable nor swipeable. It carries only a key and its group. The
 * adapter, which must be a KanjiModule, creates a plain holder around the inflated view. Binding
 * passes through bindInfoRow, and no item data is copied into the view.
 */
package app.kanjidetail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kanji.KanjiModule;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanjiWordInfoItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public KanjiHeaderItem group = null;
    public String key = "";

    public KanjiWordInfoItem(String key, KanjiHeaderItem group) {
        this.key = key;
        this.group = group;

        this.setSelectable(false);
        this.setSwipeable(false);
    }

    @Override
    public KanjiWordInfoHolder createViewHolder(final View view, FlexibleAdapter adapter) {
        // The cast ties this item to a KanjiModule adapter; any other adapter type throws
        // ClassCastException.
        return new KanjiWordInfoHolder(view, (KanjiModule) adapter);
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return this.group;
    }

    public void setGroup(KanjiHeaderItem category) {
        this.group = category;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_important_words_info_row;
    }

    /**
     * Equality and hashCode both rest on key, so two info rows with the same key are the same item
     * to the adapter.
     */
    @Override
    public boolean equals(Object o) {
        boolean sameKey = false;

        if (o instanceof KanjiWordInfoItem) {
            sameKey = this.key.equals(((KanjiWordInfoItem)o).key);
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(
            FlexibleAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads)
    {
        bindInfoRow(adapter, (KanjiWordInfoHolder) holder, position, payloads);
    }

    /**
     * Only KanjiHeaderItem headers are accepted; other IHeader types fail the cast.
     */
    @Override
    public void setHeader(IHeader category) {
        setGroup((KanjiHeaderItem) category);
    }

    public void bindInfoRow(
            FlexibleAdapter adapter,
            KanjiWordInfoHolder holder,
            int position,
            List payloads)
    {
    }

    public static class KanjiWordInfoHolder extends FlexibleViewHolder {

        public KanjiWordInfoHolder(View view, KanjiModule module) {
            super(view, module);
        }
    }
}
