/*
 * A grid cell in a sectioned flexible list that shows one kana: its stroke drawing, its
 * counterpart reading and its romaji. Each cell points to a KanaHeaderItem as its section header,
 * and itemKey gives it identity. A kana with row id 0 makes a placeholder cell, which cannot be
 * selected and is drawn invisible so it still takes up its grid slot. Each bind reads two display
 * toggles from the kana_module_prefs preferences, so a changed setting shows up on the next bind.
 */
package app.kanalearning;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry2;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;


public class KanaLearningItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public KanaHeaderItem header;
    public final String itemKey;
    public final KanaEntry2 kana;
    public final boolean empty;
    public final int layoutMode;
    public boolean enabled = true;

    public KanaLearningItem(String itemKey, KanaEntry2 kana, KanaHeaderItem header, int layoutMode) {
        this.itemKey = itemKey;
        this.kana = kana;
        this.header = header;
        this.layoutMode = layoutMode;
        // A row id of 0 marks a placeholder, and setSelectable(false) keeps it out of selection.
        empty = (kana.getRowId() == 0);
        setSelectable(!empty);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_learning_list_row;
    }

    @Override
    public KanaLearningHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new KanaLearningHolder(view, adapter);
    }

    /**
     * Layout mode 3 gives 5 columns. Every other value, including unknown ones, gives 3.
     */
    public int getSpanCount() {
        if (layoutMode == 3) { return 5; }
        return 3;
    }

    /**
     * Only itemKey is compared. Kana, header and layout mode are ignored, and a null itemKey makes
     * equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof KanaLearningItem) {
            KanaLearningItem item = (KanaLearningItem)o;
            return itemKey.equals(item.itemKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemKey.hashCode();
    }

    /**
     * The library's IHeader setter casts to KanaHeaderItem and calls the narrower overload, so any
     * other header type throws ClassCastException.
     */
    @Override
    public void setHeader(IHeader header) {
        setHeader((KanaHeaderItem)header);
    }

    @Override
    public KanaHeaderItem getHeader() {
        return header;
    }

    /**
     * This flag can change and starts as true, while selectability is fixed from empty at
     * construction.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (KanaLearningHolder)holder, position, payloads);
    }

    public void bindItem(FlexibleAdapter adapter, KanaLearningHolder holder, int position, List payloads) {
        if (empty) {
            // INVISIBLE keeps the cell's space, unlike GONE, so the grid stays aligned. The tag is
            // cleared because a recycled holder may still carry the kana of an earlier cell.
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setTag(null);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);

            SharedPreferences settings = AppPreferences.getPreferences(holder.itemView.getContext(), "kana_module_prefs");
            holder.strokeView.setActivateBackground(false);
            holder.strokeView.setStrokes(kana.getFullDrawingPaths(), false);
            holder.strokeView.setStrokeSizeOffset(0.2f);
            // A kana without a secondary drawing is forced into a square view. One that has a
            // secondary drawing is not.
            if (kana.getSecondaryDrawing().length() == 0) {
                holder.strokeView.setForceSquareView(true);
            } else {
                holder.strokeView.setForceSquareView(false);
            }
            JaSenseiApplication.setJapaneseLocale(holder.readingView);
            holder.readingView.setText(kana.getHomologue());
            holder.romajiView.setText(kana.getRomaji());
            // The tag holds the kana string, while placeholder cells get null.
            holder.itemView.setTag(kana.getKana());

            // Both settings default to 1 when they are missing. Only the value 1 shows its view,
            // and any other value removes it with GONE.
            int display_counterpart = settings.getInt("kana_learning_display_counterpart", 1);
            int display_romaji = settings.getInt("kana_learning_display_romaji", 1);
            holder.readingView.setVisibility(display_counterpart == 1 ? View.VISIBLE : View.GONE);
            holder.romajiView.setVisibility(display_romaji == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public KanaEntry2 getKana() {
        return kana;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setHeader(KanaHeaderItem header) {
        this.header = header;
    }

    public static class KanaLearningHolder extends FlexibleViewHolder {

        /**
         * The three views are looked up once per holder and then reused on each bind.
         */
        public final KanjiVGView strokeView;
        public final TextView readingView;
        public final TextView romajiView;

        public KanaLearningHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            strokeView = view.findViewById(R.id.learning_kana_gallery_view_primary_entry);
            readingView = view.findViewById(R.id.learning_kana_gallery_view_secondary_entry);
            romajiView = view.findViewById(R.id.learning_kana_gallery_view_tertiary_entry);
        }

    }

}
