/*
 * Shows one kanji in the counters list: its meaning, a stroke-order drawing with the radical
 * strokes highlighted, the stroke count, the JLPT level, and two progress pills. createViewHolder
 * builds a KanjiViewHolder, which finds every view once. bindViewHolder casts the holder and
 * passes it to bindContent. bindContent reads the KanjiEntry, the app language, the radical colour
 * in KanjiPrefs, and two shared maps in CounterSettings that are keyed by the kanji text. The
 * recognition pill reads counterCache and the writing pill reads counterSettingsCache, and both
 * use the same colour bands.
 */
package counters.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.counters2.CounterSettings;
import app.kanji2.KanjiEntry;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.prefs.AppPreferences;
import app.common.holders.BaseViewHolder;
import kanji.prefs.KanjiPrefs;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class KanjiItem extends BaseItem2 implements ISectionable, Serializable {
    public String identifier;
    public HeaderItem header;

    /**
     * Source of every value shown in the row; bindContent calls it directly, so it must not be
     * null.
     */
    public KanjiEntry kanjiData;
    public boolean enabled = true;

    public KanjiItem(String identifier, KanjiEntry kanjiData, HeaderItem header) {
        this.identifier = identifier;
        this.kanjiData = kanjiData;
        this.header = header;
    }

    @Override
    public KanjiViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new KanjiViewHolder(v, adapter);
    }

    public KanjiEntry getKanjiData() {
        return this.kanjiData;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public HeaderItem getHeader() {
        return this.header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_kanji_row;
    }

    /**
     * Only identifier is compared, so two rows with the same identifier are equal even when they
     * hold different KanjiEntry objects. A null identifier makes equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof KanjiItem) {
            KanjiItem otherCS = (KanjiItem) o;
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

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (KanjiViewHolder) holder, position, payloads);
    }

    /**
     * Only a HeaderItem is accepted; any other IHeader makes the cast throw ClassCastException.
     */
    @Override
    public void setHeader(IHeader scrollPosition) {
        setHeader((HeaderItem)scrollPosition);
    }

    public void bindContent(ItemAdapter adapter, KanjiViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // The background is rebuilt on every bind: white by default, light medium blue when
        // pressed, and the theme highlight as the ripple colour.
        Drawable bg = DrawableUtils.getSelectableBackgroundCompat(
                                                       ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
                                                       ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                                                       DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, bg);

        // The meaning text follows the current app language, which is read again on every bind.
        holder.kanjiMeaning.setText(kanjiData.getMeaningText(AppPreferences.getLanguage(context), -1, true));

        // Kanji stroke order
        holder.kanjiDrawing.setActivateBackground(false);
        // The drawing is set up again on every bind because the holder may be recycled from
        // another kanji. The stroke data is set before the radical positions that mark which
        // strokes to highlight.
        holder.kanjiDrawing.setStrokeSizeOffset(0.2f);
        holder.kanjiDrawing.setStrokes(kanjiData.getStrokes(), false);
        holder.kanjiDrawing.setRadicalStrokesPositions(kanjiData.getRadicalStrokesPositions());
        holder.kanjiDrawing.setBrushColorRadical(KanjiPrefs.radicalColor);
        holder.kanjiDrawing.setHighlightRadicalStrokes(true);

        // Stroke count and JLPT level
        holder.strokeCountValue.setText(String.valueOf(getKanjiData().getStrokeCount()));
        // The default dash is replaced only for levels 1 to 5: a level of 3 shows "N3", while 0 or
        // 6 keeps "-".
        holder.jlptValue.setText("-");
        int jlptValue = getKanjiData().getJlptLevel();
        if ((jlptValue >= 1) && (jlptValue <= 5)) {
            holder.jlptValue.setText("N" + String.valueOf(jlptValue));
        }

        // RECOGNITION
        if (CounterSettings.counterCache.containsKey(kanjiData.getKanji()))
        {
            // The key is checked first because unboxing the missing entry would throw. Bands: 0
            // shows "!!" on red, 1 to 3 show the number on red, 4 to 10 on orange, above 10 on
            // green, and negative values show a grey dash. Each branch sets the text, the text
            // colour and the pill colour, so no state is left from a recycled holder.
            int value = CounterSettings.counterCache.get((kanjiData.getKanji()));
            holder.recognitionValue.setText(String.valueOf(value));
            holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_white));
            if (value >= 0 && value <= 3) {
                if (value == 0) {
                    holder.recognitionValue.setText("!!");
                }
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (value >= 4 && value <= 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (value > 10) {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                // negative value
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                holder.recognitionValue.setText("-");
            }
        }
        else
        {
            // A kanji with no entry looks the same as a negative value: a grey pill with a dash in
            // dark grey.
            holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            holder.recognitionValue.setText("-");
        }

        // WRITING
        if (CounterSettings.counterSettingsCache.containsKey(kanjiData.getKanji()))
        {
            // Same bands as recognition, but read from counterSettingsCache. For example, 7 shows
            // "7" on orange and 0 shows "!!" on red.
            int value = CounterSettings.counterSettingsCache.get(kanjiData.getKanji());
            holder.writingValue.setText(String.valueOf(value));
            holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_white));
            if (value >= 0 && value <= 3) {
                if (value == 0) {
                    holder.writingValue.setText("!!");
                }
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (value >= 4 && value <= 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (value > 10) {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                // negative value
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                holder.writingValue.setText("-");
            }
        }
        else
        {
            // A kanji missing from this map gets the same grey dash, independently of its
            // recognition state.
            holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            holder.writingValue.setText("-");
        }
    }

    /**
     * Holds direct references to the row's views, looked up once by id so that binding does no
     * searches.
     */
    public static class KanjiViewHolder extends BaseViewHolder {
        public KanjiVGView kanjiDrawing;
        public TextView kanjiMeaning;
        public TextView recognitionValue;
        public TextView writingValue;
        public MaterialCardView recognitionPill;
        public MaterialCardView writingPill;
        public LinearLayout srsArea;
        public TextView strokeCountValue;
        public TextView jlptValue;

        public KanjiViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter);

            this.kanjiDrawing = itemView.findViewById(R.id.kanji_drawing);
            this.kanjiMeaning = itemView.findViewById(R.id.kanji_meaning);
            this.recognitionValue = itemView.findViewById(R.id.progress_tracking_recognition_value);
            this.writingValue = itemView.findViewById(R.id.progress_tracking_writing_value);
            this.recognitionPill = itemView.findViewById(R.id.srs_recognition_pill);
            this.writingPill = itemView.findViewById(R.id.srs_writing_pill);
            this.srsArea = itemView.findViewById(R.id.srs_area);
            this.strokeCountValue = itemView.findViewById(R.id.stroke_count_value);
            this.jlptValue = itemView.findViewById(R.id.jlpt_value);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
