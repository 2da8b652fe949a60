/*
 * Represents one radical as a selectable cell in a RecyclerView grid driven by ItemAdapter. The
 * adapter takes the layout from getLayoutRes, builds a GridViewHolder from the inflated view, then
 * calls bindViewHolder. Binding writes the radical text, picks a dot drawable by color name, and
 * stores the item id and radical on the row view. Equality and hashing rest on key alone, so two
 * items with the same key count as the same entry even when their other fields differ.
 */
package radicals3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

public class RadicalGridItem extends BaseItem2 {

    public final String key;
    public final long itemId;
    public final String radical;
    /**
     * Suffix of a drawable name: binding shows the drawable called dot_ followed by this value, so
     * "green" selects dot_green.
     */
    public final String dotColor;

    public RadicalGridItem(String key, long itemId, String radical, String dotColor) {
        this.key = key;
        this.itemId = itemId;
        this.radical = radical;
        this.dotColor = dotColor;
        this.setSelectable(true);
    }

    public long getItemId() {
        return itemId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_grid_row;
    }

    @Override
    public GridViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new GridViewHolder(view, adapter);
    }

    /**
     * Only key is compared, so key must be non-null or equals and hashCode throw a
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RadicalGridItem) {
            RadicalGridItem inItem = (RadicalGridItem) o;
            return this.key.equals(inItem.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the holder came from this item's createViewHolder; any other holder
        // type throws a ClassCastException.
        bindGridItem(adapter, (GridViewHolder) holder, position, payloads);
    }

    public void bindGridItem(ItemAdapter adapter, GridViewHolder holder, int position, List payloads) {
        JaSenseiApplication.setJapaneseLocale(GridViewHolder.getRadicalView(holder));
        GridViewHolder.getRadicalView(holder).setText(radical);
        // The drawable is looked up by name at bind time, and getIdentifier returns 0 when no
        // drawable with that name exists.
        int progressId = holder.itemView.getContext().getResources().getIdentifier("dot_" + dotColor, "drawable", holder.itemView.getContext().getPackageName());
        GridViewHolder.getProgressView(holder).setImageResource(progressId);

        // store the radical id and character on the row view
        holder.itemView.setId((int) itemId);
        holder.itemView.setTag(radical);
    }

    /**
     * Finds the text and image views once, by id, when it is constructed, so binding does no
     * further lookups.
     */
    public static class GridViewHolder extends BaseViewHolder {

        public final TextView radicalView;
        public final ImageView progressView;

        public GridViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            this.radicalView = view.findViewById(R.id.radical_element);
            this.progressView = view.findViewById(R.id.progress_color);
        }

        public static TextView getRadicalView(GridViewHolder holder) {
            return holder.radicalView;
        }

        public static ImageView getProgressView(GridViewHolder holder) {
            return holder.progressView;
        }
    }
}
