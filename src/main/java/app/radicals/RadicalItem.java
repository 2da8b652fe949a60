/*
 * Shows one radical as a row in a FlexibleAdapter list, grouped under a RadicalHeaderItem section.
 * The adapter creates a RadicalViewHolder through createViewHolder, then calls bindViewHolder,
 * which passes on to bindRadical. bindRadical fills the holder's views from the Radical. It also
 * reads static state in RadicalsDisplaySettings: integer display flags, two pill switches, and two
 * score caches keyed by the radical's row id. That state sets which views appear and how the SRS
 * pills are coloured. Items compare by identity, so each instance is a distinct row even if two
 * hold the same radical.
 */
package app.radicals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.List;


import app.kanji.Radical;

import app.prefs.AppPreferences;

import app.radicals.settings.RadicalsDisplaySettings;


import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class RadicalItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    public Radical radical;

    /**
     * Reported to the adapter through isEnabled; it starts true and no code in this class changes
     * it.
     */
    public boolean enabled = true;

    public RadicalHeaderItem header;

    /**
     * The text argument is not stored, and radical and header stay null. bindRadical reads radical
     * without a null check, so radical must be assigned before the item is bound.
     */
    public RadicalItem(String text) {
        super();
        setSelectable(true);
        setDraggable(true);
    }

    public RadicalItem(String text, Radical radical, RadicalHeaderItem header) {
        this(text);
        this.radical = radical;
        this.header = header;
    }

    @Override
    public RadicalViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new RadicalViewHolder(v, adapter);
    }

    /**
     * Maps a frequency group to an arrow drawable: 1 gives up, 2 up-right, 3 right, 4 down-right
     * and 5 down. For example, group 3 returns R.drawable.ic_arrow_right. Any other value falls
     * through the switch and returns 0.
     */
    public final int arrowIconFor(int frequencyGroup) {
        int resId = 0;
        switch (frequencyGroup) {
            case 1:
                resId = R.drawable.ic_arrow_up;
                break;
            case 2:
                resId = R.drawable.ic_arrow_up_right;
                break;
            case 3:
                resId = R.drawable.ic_arrow_right;
                break;
            case 4:
                resId = R.drawable.ic_arrow_down_right;
                break;
            case 5:
                resId = R.drawable.ic_arrow_down;
                break;
        }
        return resId;
    }

    @Override
    public RadicalHeaderItem getHeader() {
        return this.header;
    }

    public Radical getRadical() {
        return radical;
    }

    public void setHeader(RadicalHeaderItem c) {
        this.header = c;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_list_row;
    }

    /**
     * Uses reference identity, and hashCode is not overridden, so Object's identity hash stays
     * consistent with this equality.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, final int position, List payloads) {
        // The cast holds because this item's createViewHolder always builds a RadicalViewHolder.
        bindRadical(adapter, (RadicalViewHolder) holder, position, payloads);
    }

    /**
     * Satisfies ISectionable by casting, so passing a header of any other IHeader type throws
     * ClassCastException.
     */
    @Override
    public void setHeader(IHeader c) {
        setHeader((RadicalHeaderItem) c);
    }

    public void bindRadical(FlexibleAdapter adapter, final RadicalViewHolder holder, final int position, List payloads) {
        // Every view property is set on every bind because the adapter reuses holders for other
        // rows. A property left unset would keep the previous row's text, colour or visibility.
        final Context context = holder.itemView.getContext();

        // Meanings
        final String userLanguage = AppPreferences.getLanguage(context);
        // The pipe is escaped because replaceAll takes a regex, where a bare | is alternation. For
        // example, "water|river" becomes "water, river".
        final String meanings = radical.getMeaning(userLanguage).replaceAll("\\|", ", ");
        holder.meaningView.setText(meanings);

        holder.drawingView.setActivateBackground(false);
        holder.drawingView.setStrokes(radical.getDrawingPaths(), false);
        holder.drawingView.setStrokeSizeOffset(0.2f);

        // Japanese, with separators
        final String japanese = radical.getName().replaceAll("\\|", " ・ ");
        // Separates multiple readings with a middle dot, so "a|b" is shown as "a ・ b".
        holder.japaneseView.setText(japanese);

        // Romaji
        holder.romajiView.setText(radical.getNameRomaji().toUpperCase());

        // Kangxi number
        holder.kangxiView.setText("#" + radical.getNumber());

        // Frequency
        holder.frequencyImage.setImageResource(arrowIconFor(radical.getFrequencyGroup()));

        // SRS progress
        final int displaySrs = RadicalsDisplaySettings.displaySrs;
        // The SRS area shows only when displaySrs is exactly 1; any other value hides it along
        // with both pills.
        if (displaySrs == 1) {

            // Show SRS area
            holder.srsArea.setVisibility(View.VISIBLE);

            // Recognition
            if (RadicalsDisplaySettings.cacheByKanji.containsKey(radical.getRowId())) {

                // Display value
                final int recognitionScore = (Integer) RadicalsDisplaySettings.cacheByKanji.get(radical.getRowId());
                // Recognition score comes from cacheByKanji. Buckets: 0–3 gives a red pill, with 0
                // shown as "!!". 4–10 gives orange, above 10 gives green, and a negative score
                // gives grey with "-". For example, 7 shows "7" in white on orange.
                holder.recognitionValueView.setText(String.valueOf(recognitionScore));
                // The white text colour is reset on each bind because the grey branches set dark
                // grey on the same recycled view.
                holder.recognitionValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_white));

                if ((recognitionScore >= 0) && (recognitionScore <= 3)){
                    if (recognitionScore == 0) {
                        holder.recognitionValueView.setText("!!");
                    }
                    // alert => red color
                    holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if ((recognitionScore >= 4) && (recognitionScore <= 10)){
                    // still learning => orange color
                    holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (recognitionScore > 10){
                    // learned => green color
                    holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                } else {
                    // just grey
                    holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    // Only negative scores reach this branch. Their number is replaced by "-" so
                    // they look the same as a radical with no cached score.
                    holder.recognitionValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    holder.recognitionValueView.setText("-");
                }

            } else {
                // No data
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                // A radical with no entry in the cache gets the same grey pill and "-" as a
                // negative score.
                holder.recognitionValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                holder.recognitionValueView.setText("-");
            }

            // Writing
            if (RadicalsDisplaySettings.cacheByRadical.containsKey(radical.getRowId())) {

                // Display value
                final int writingScore = (Integer) RadicalsDisplaySettings.cacheByRadical.get(radical.getRowId());
                // Writing score comes from cacheByRadical and follows the same buckets and colours
                // as recognition. For example, 12 shows "12" in white on green.
                holder.writingValueView.setText(String.valueOf(writingScore));
                holder.writingValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_white));

                if ((writingScore >= 0) && (writingScore <= 3)){
                    if (writingScore == 0) {
                        holder.writingValueView.setText("!!");
                    }
                    // alert => red color
                    holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if ((writingScore >= 4) && (writingScore <= 10)){
                    // still learning => orange color
                    holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (writingScore > 10){
                    // learned => green color
                    holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                } else {
                    // just grey
                    holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    // As with recognition, only a negative writing score lands here and is shown
                    // as "-".
                    holder.writingValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    holder.writingValueView.setText("-");
                }

            } else {
                // No data
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                // No writing entry for this row id, so the pill shows the empty grey state.
                holder.writingValueView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                holder.writingValueView.setText("-");
            }

            // Each pill is shown or hidden by its own flag. The recognition pill follows
            // showExamples and the writing pill follows showStrokeOrder. Both apply only inside
            // the visible SRS area.
            final boolean showSrsForRecognition = RadicalsDisplaySettings.showExamples;
            final boolean showSrsForWriting = RadicalsDisplaySettings.showStrokeOrder;

            // display right pills
            holder.recognitionPill.setVisibility(showSrsForRecognition? View.VISIBLE : View.GONE);
            holder.writingPill.setVisibility(showSrsForWriting? View.VISIBLE : View.GONE);

        } else {
            // Hide SRS area
            holder.srsArea.setVisibility(View.GONE);
        }

        // Each optional view shows only when its flag is exactly 1; 0 or any other value sets it
        // to GONE, so it takes no space.
        holder.meaningView.setVisibility((RadicalsDisplaySettings.displayMeaning == 1)? View.VISIBLE : View.GONE);
        holder.japaneseView.setVisibility((RadicalsDisplaySettings.displayKana == 1)? View.VISIBLE : View.GONE);
        holder.romajiView.setVisibility((RadicalsDisplaySettings.displayRomaji == 1)? View.VISIBLE : View.GONE);
        holder.kangxiView.setVisibility((RadicalsDisplaySettings.displayKangxi == 1)? View.VISIBLE : View.GONE);
        holder.frequencyImage.setVisibility((RadicalsDisplaySettings.displayFrequency == 1)? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the row's views so that binding does no view lookups.
     */
    public static class RadicalViewHolder extends FlexibleViewHolder {
        /**
         * The drawing KanjiVGView
         */
        public KanjiVGView drawingView;

        /**
         * The meanings TextView
         */
        public TextView meaningView;

        /**
         * The Japanese TextView
         */
        public TextView japaneseView;

        /**
         * The Japanese Romaji TextView
         */
        public TextView romajiView;

        /**
         * The Kangxi number TextView
         */
        public TextView kangxiView;

        /**
         * The frequency image
         */
        public ImageView frequencyImage;

        /**
         * The SRS progress tracking layout
         */
        public LinearLayout srsArea;

        /**
         * The SRS recognition pill
         */
        public MaterialCardView recognitionPill;

        /**
         * The SRS writing pill
         */
        public MaterialCardView writingPill;

        /**
         * The SRS recognition value
         */
        public TextView recognitionValueView;

        /**
         * The SRS writing value
         */
        public TextView writingValueView;


        /**
         * Default ViewHolder's constructor
         *
         * @param view    the {@link View} that is connected to this ViewHolder
         * @param adapter the adapter that manages this ViewHolder
         */
        public RadicalViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);

            // Each view is looked up once, when the holder is created, and is then reused for
            // every row this holder binds.
            drawingView = view.findViewById(R.id.radical_drawing);
            meaningView = view.findViewById(R.id.radical_meaning);
            japaneseView = view.findViewById(R.id.radical_japanese);
            romajiView = view.findViewById(R.id.radical_japanese_romaji);
            kangxiView = view.findViewById(R.id.radical_kangxi_number);
            frequencyImage = view.findViewById(R.id.radical_frequency_image);

            // These text views sit inside the two pills, whose background colours bindRadical sets
            // to match the score.
            recognitionValueView = view.findViewById(R.id.progress_tracking_recognition_value);
            writingValueView = view.findViewById(R.id.progress_tracking_writing_value);

            recognitionPill = view.findViewById(R.id.srs_recognition_pill);
            writingPill = view.findViewById(R.id.srs_writing_pill);

            // srsArea contains both pills, so hiding it hides them whatever their own visibility.
            srsArea = view.findViewById(R.id.srs_area);
        }

        /**
         * Only passes the click on to FlexibleViewHolder, which does the adapter's default click
         * handling.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
