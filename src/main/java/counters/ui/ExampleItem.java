/*
 * Holds one example row, a kanji text with its meaning, for a sectioned FlexibleAdapter list under
 * a HeaderItem. createViewHolder builds an ExampleViewHolder, which finds the two text views once.
 * bindViewHolder casts the recycled holder and calls bindContent, which resets the row background
 * and copies the two strings into the views.
 */
package counters.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class ExampleItem extends BaseItem2 implements ISectionable, Serializable {
    public String identifier;
    public HeaderItem header;

    /**
     * Shown as given in the kanji_text view; nothing here checks or formats it.
     */
    public String kanji;
    public String meaning;
    public boolean enabled = true;

    /**
     * The header is stored but not registered anywhere here. Keeping the header's sub-item list in
     * step is left to the code that builds the list.
     */
    public ExampleItem(String identifier, String kanji, String meaning, HeaderItem header) {
        this.identifier = identifier;
        this.header = header;
        this.kanji = kanji;
        this.meaning = meaning;
    }

    @Override
    public ExampleViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new ExampleViewHolder(v, adapter);
    }

    @Override
    public HeaderItem getHeader() {
        return this.header;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_example_row;
    }

    /**
     * Only identifier is compared, so examples with the same identifier are equal even if their
     * texts differ. A null identifier makes equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExampleItem) {
            ExampleItem otherCS = (ExampleItem) o;
            return this.identifier.equals(otherCS.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any holder that is not an ExampleViewHolder makes this cast throw.
     */
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (ExampleViewHolder) holder, position, payloads);
    }

    /**
     * Only a HeaderItem is accepted; any other IHeader makes the cast throw ClassCastException.
     */
    @Override
    public void setHeader(IHeader scrollPosition) {
        setHeader((HeaderItem)scrollPosition);
    }

    public void bindContent(ItemAdapter adapter, ExampleViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // The background is rebuilt on every bind: white by default, light medium blue when
        // pressed, and the theme highlight as the ripple colour.
        Drawable bg = DrawableUtils.getSelectableBackgroundCompat(
                                                    ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
                                                    ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                                                    DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, bg);

        // Both texts are overwritten on every bind, so a recycled holder never keeps the previous
        // item's text.
        holder.kanjiText.setText(this.kanji);
        holder.meaningText.setText(this.meaning);
    }

    public static class ExampleViewHolder extends BaseViewHolder {
        public TextView kanjiText;
        public TextView meaningText;

        public ExampleViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter);

            this.kanjiText = itemView.findViewById(R.id.kanji_text);
            this.meaningText = itemView.findViewById(R.id.meaning_text);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
