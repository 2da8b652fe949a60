/*
 * Feeds a RecyclerView with kana tiles, each showing the kana, its counterpart and its romaji, and
 * tracks one selected tile. Row ids serve as stable ids, so views stay matched to entries across
 * changes. Selection lives in selectedPosition. setSelectedPosition refreshes only the affected
 * rows, and bindItem reads the value to mark the tile selected. Clicks report the holder's current
 * adapter position to the listener.
 */
package app.kana3;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry2;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

public class KanaGalleryAdapter extends RecyclerView.Adapter
{
    /**
     * Receives clicks on the kana items of the gallery
     */
    public interface OnKanaClickListener
    {
        /**
         * Called when a kana view is clicked.
         *
         * @param position Position of the clicked view upon activation
         */
        void onKanaClicked(int position);
    }

    /**
     * Expected to hold KanaEntry2 objects, since getItemId and bindItem cast each element; a null
     * list counts as empty in getItemCount.
     */
    public final List items;
    public final LayoutInflater inflater;
    /**
     * Pixel value of -2dp, used as the start margin of every tile except the first so neighbours
     * overlap slightly. The int cast truncates toward zero: at density 1.75, -3.5 becomes -3.
     */
    public final int spacing;
    public final OnKanaClickListener listener;
    /**
     * -1 means no tile is selected.
     */
    public int selectedPosition = -1;

    public KanaGalleryAdapter(Context context, List items, OnKanaClickListener listener) {
        super();

        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.f, context.getResources().getDisplayMetrics());
        // Stable ids let the RecyclerView match views to items by row id instead of by position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return ((KanaEntry2) items.get(position)).getRowId();
    }

    @Override
    public KanaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.fragment_kana_gallery_view, parent, false);
        return new KanaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((KanaViewHolder) holder, position);
    }

    public void setSelectedPosition(int position) {
        // Selecting the already-selected position returns early, avoiding a redundant refresh.
        if(position == selectedPosition) {
            return;
        }
        int oldSelection = selectedPosition;
        selectedPosition = position;
        // refresh both the previously and the newly selected item
        if(oldSelection != -1) {
            notifyItemChanged(oldSelection);
        }
        if(selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void bindItem(final KanaViewHolder holder, final int position) {
        final KanaEntry2 entry = (KanaEntry2) items.get(position);
        // Applied only to the two kana lines; the romaji line is left unchanged.
        JaSenseiApplication.setJapaneseLocale(holder.primaryView);
        JaSenseiApplication.setJapaneseLocale(holder.secondaryView);
        holder.primaryView.setText(entry.getKana());
        holder.secondaryView.setText(entry.getHomologue());
        holder.tertiaryView.setText(entry.getRomaji());
        // The row id is narrowed to int for the view id, and the kana is stored as the tag, so
        // code holding the view can identify its entry.
        holder.itemView.setId(entry.getRowId().intValue());
        holder.itemView.setTag(entry.getKana());
        // Selected state is set on every bind so a recycled view does not keep another tile's
        // selection.
        holder.itemView.setSelected(position == selectedPosition);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Only the first tile gets a zero margin. Layout params are written back only when the
            // margin actually changes, avoiding needless layout requests.
            int startMargin = position > 0 ? spacing : 0;
            if (marginParams.getMarginStart() != startMargin) {
                marginParams.setMarginStart(startMargin);
                holder.itemView.setLayoutParams(marginParams);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(listener == null) {
                    return;
                }
                // The position passed to bindItem is not used here. Nothing happens when no
                // listener is set or when holder.getAdapterPosition() yields -1.
                int adapterPosition = holder.getAdapterPosition();
                if(adapterPosition != -1) {
                    listener.onKanaClicked(adapterPosition);
                }
            }
        });
    }

    /**
     * Holds the tile's three text lines: kana, counterpart and romaji.
     */
    public static class KanaViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView primaryView;
        public final TextView secondaryView;
        public final TextView tertiaryView;

        public KanaViewHolder(View itemView) {
            super(itemView);
            primaryView = itemView.findViewById(R.id.learning_kana_gallery_view_primary_entry);
            secondaryView = itemView.findViewById(R.id.learning_kana_gallery_view_secondary_entry);
            tertiaryView = itemView.findViewById(R.id.learning_kana_gallery_view_tertiary_entry);
        }
    }
}
