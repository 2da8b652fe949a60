/*
 * Defines a selectable list item that shows one kanji and a coloured progress dot in a grid cell.
 * The adapter takes the layout from getLayoutRes and builds a GridViewHolder, which looks up the
 * two views. bindViewHolder then casts the holder and fills it through bindGridRow. Equality and
 * hashing use only the key string, so two rows with the same key count as the same item.
 */
package app.kanjilearning;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.holders.BaseViewHolder;

import app.common.items.BaseItem2;

public class GridRow extends BaseItem2 {

    public final String key;
    public final long rowId;
    public final String kanji;
    /**
     * Suffix of a drawable named "dot_" plus this value, resolved by name at bind time.
     */
    public final String dotName;

    public GridRow(String key, long rowId, String kanji, String dotName) {
        this.key = key;
        this.rowId = rowId;
        this.kanji = kanji;
        this.dotName = dotName;
        setSelectable(true);
    }

    @Override
    public GridViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new GridViewHolder(view, adapter);
    }

    public String getKanji() {
        return kanji;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_grid_row;
    }

    @Override
    public boolean equals(Object item) {
        if (item instanceof GridRow) {
            GridRow flexibleItem = (GridRow) item;
            return this.key.equals(flexibleItem.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindGridRow(adapter, (GridViewHolder) holder, position, payloads);
    }

    public void bindGridRow(ItemAdapter adapter, GridViewHolder holder, int position, List payloads) {
        JaSenseiApplication.setJapaneseLocale(holder.getKanjiView());
        holder.getKanjiView().setText(kanji);
        // The drawable is found at run time by its name, so a dotName of "green" looks up a
        // drawable called dot_green in this package, and getIdentifier returns 0 when no such
        // drawable exists.
        int progress_color = holder.itemView.getContext().getResources().getIdentifier("dot_" + dotName, "drawable", holder.itemView.getContext().getPackageName());
        holder.getProgressView().setImageResource(progress_color);
        // The view id is the row id narrowed from long to int, and the tag holds the kanji text,
        // so both can be read back from the view itself.
        holder.itemView.setId((int) rowId);
        holder.itemView.setTag(kanji);
    }

    public static class GridViewHolder extends BaseViewHolder {

        public final TextView kanjiView;
        public final ImageView progressView;

        public GridViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            kanjiView = view.findViewById(R.id.kanji_kanji);
            progressView = view.findViewById(R.id.progress_color);
        }

        public TextView getKanjiView() {
            return kanjiView;
        }

        public ImageView getProgressView() {
            return progressView;
        }
    }
}
