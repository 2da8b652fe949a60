/*
 * Builds one kanji row under a radical section header in a RecyclerView list. When the adapter
 * binds a row, bindKanjiRow fills the holder's views: the meaning, a stroke drawing with the
 * radical's strokes highlighted, HTML reading lines built from getReadings, and two SRS level
 * pills coloured by bindSrsPill. Which lines and pills appear depends on static flags and caches
 * in KanjiPrefs, read again at each bind. The kanji string is stored as the row view's tag, and
 * the holder's click listener reads that tag to report the selected kanji to the adapter's
 * listener.
 */
package app.radicals.learning;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.common.ItemAdapter;
import app.drawing.DrawingAdapter;
import androidx.core.text.HtmlCompat;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.kana.BooleanState;
import app.kanji2.KanjiEntry;
import app.kanji2.Reading;
import app.kanjisettings.KanjiPrefs;
import app.prefs.AppPreferences;
import app.common.holders.BaseViewHolder;

/**
 * Rows are not selectable, and equality and hashing use only id, so the adapter treats two rows
 * with equal ids as the same item whatever kanji or readings they hold.
 */
public class KanjiRowItem extends BaseItem2 implements ISectionable, Serializable {
    public RadicalHeaderItem header;
    public String id;
    public KanjiEntry kanji;
    /**
     * getReadings casts every element to Reading.ReadingGroup, so the list must hold only that
     * type.
     */
    public ArrayList radicals;
    /**
     * Passed to toRomaji when the romaji reading line is built; it is created false and never
     * reassigned.
     */
    public final BooleanState state;

    public KanjiRowItem(String id, KanjiEntry kanji, RadicalHeaderItem header, ArrayList radicals) {
        this.id = id;
        this.kanji = kanji;
        this.header = header;
        // A null list becomes empty so getReadings can iterate without a null check and just
        // returns an empty string.
        this.radicals = radicals == null ? new ArrayList() : radicals;
        this.state = new BooleanState(false);
        this.setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_detailed_kanji_row;
    }

    @Override
    public KanjiRowViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The cast requires the adapter to be a DrawingAdapter; the holder uses it to reach the
        // listener that receives kanji clicks.
        return new KanjiRowViewHolder(v, ((DrawingAdapter)adapter));
    }

    @Override
    public RadicalHeaderItem getHeader() {
        return this.header;
    }

    /**
     * Joins, with '|', the non-empty labels of each reading group whose family equals type, then
     * passes the result to Reading.formatReading. For example groups labelled "ka", "" and "ki",
     * all of family 1, give "ka|ki" before formatting; the empty label is skipped, so no doubled
     * separator appears. bindKanjiRow uses type 1 for the ON line and type 2 for the KUN line.
     * With no matching non-empty label it returns an empty string without calling formatReading.
     */
    public final String getReadings(int type) {
        String kanji = "";
        Iterator iterator = this.radicals.iterator();
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            if(((Reading.ReadingGroup)obj).getFamily() == type) {
                if(((Reading.ReadingGroup)obj).getReadingLabel().length() <= 0) {
                    continue;
                }

                // The separator goes only between labels, never before the first.
                if(kanji.length() > 0) {
                    kanji += "|";
                }

                kanji += ((Reading.ReadingGroup)obj).getReadingLabel();
            }
        }

        return kanji.length() > 0 ? Reading.formatReading(kanji, type) : "";
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof KanjiRowItem) {
            KanjiRowItem item = (KanjiRowItem) o;

            // Assumes id is non-null; hashCode also uses only id, which keeps the two consistent.
            return this.id.equals(item.id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List list) {
        this.bindKanjiRow(adapter, ((KanjiRowViewHolder) holder), position, list);
    }

    public void bindKanjiRow(ItemAdapter adapter, KanjiRowViewHolder holder, int pos, List payloads) {
        Context context = holder.itemView.getContext();
        // The click listener passes this tag to onKanjiSelected, so it must be set on every bind
        // because holders are recycled between rows.
        holder.itemView.setTag(this.kanji.getKanji());
        KanjiRowViewHolder.getKanjiMeaningView(holder).setText(this.kanji.getMeaning(AppPreferences.getLanguage(context), -1, false));
        KanjiVGView drawingView = KanjiRowViewHolder.getRadicalDrawingView(holder);
        // The drawing shows the kanji strokes, with the radical's stroke positions painted in
        // KanjiPrefs.radicalColor.
        drawingView.setActivateBackground(false);
        drawingView.setStrokes(this.kanji.getStrokes(), false);
        drawingView.setStrokeSizeOffset((float)0.2);
        drawingView.setRadicalStrokesPositions(this.kanji.getRadicalStrokePositions());
        drawingView.setBrushColorRadical(KanjiPrefs.radicalColor);
        drawingView.setHighlightRadicalStrokes(true);
        // Any '|' left in the formatted readings becomes a spaced bold bar in the HTML; for
        // instance "ka|ki" would become "ka <b>|</b> ki".
        String onReadings = this.getReadings(1).replaceAll("\\|", " <b>|</b> ");
        String kunReadings = this.getReadings(2).replaceAll("\\|", " <b>|</b> ");
        // Both lines start empty when there are no ON readings, so any KUN part then begins the
        // line. The romaji text runs the HTML string through toRomaji and upper-cases it, tags
        // included; HTML tag names are case-insensitive, so the bold markup still parses.
        String kanaText = onReadings.length() <= 0 ? "" : (("<small>\u97F3</small> <font color=\'#bcac74\'>" + onReadings) + "</font>");
        String romajiText = onReadings.length() <= 0 ? "" : (("<small>ON</small> <font color=\'#bcac74\'>" + this.state.toRomaji(onReadings).toUpperCase()) + "</font>");
        if(kunReadings.length() > 0) {
            String kunKanaText = (" <small>\u8A13</small> <font color=\'#85abc5\'>" + kunReadings) + "</font>";
            String kunRomajiText = (" <small>KUN</small> <font color=\'#85abc5\'>" + this.state.toRomaji(kunReadings).toUpperCase()) + "</font>";
            // Separate the kun readings from the on readings when both are shown
            if(onReadings.length() > 0) {
                kunKanaText = "&nbsp;&nbsp;" + kunKanaText;
                kunRomajiText = "&nbsp;&nbsp;" + kunRomajiText;
            }

            romajiText += kunRomajiText;
            kanaText += kunKanaText;
        }

        // Each reading line is shown only when its KanjiPrefs flag equals 1; otherwise it is GONE
        // and takes no space. HtmlCompat mode 0 is the legacy mode, which renders the small, font
        // and bold tags as spans.
        if(KanjiPrefs.kanaDisplay == 1) {
            Spanned kanaSpanned = HtmlCompat.fromHtml(kanaText, 0);
            KanjiRowViewHolder.getKanjiReadingsView(holder).setText(kanaSpanned, TextView.BufferType.SPANNABLE);
            KanjiRowViewHolder.getKanjiReadingsView(holder).setVisibility(View.VISIBLE);
        }
        else {
            KanjiRowViewHolder.getKanjiReadingsView(holder).setVisibility(View.GONE);
        }

        if(KanjiPrefs.romajiDisplay == 1) {
            Spanned romajiSpanned = HtmlCompat.fromHtml(romajiText, 0);
            KanjiRowViewHolder.getKanjiReadingsRomajiView(holder).setText(romajiSpanned, TextView.BufferType.SPANNABLE);
            KanjiRowViewHolder.getKanjiReadingsRomajiView(holder).setVisibility(View.VISIBLE);
        }
        else {
            KanjiRowViewHolder.getKanjiReadingsRomajiView(holder).setVisibility(View.GONE);
        }

        // The recognition pill reads radicalCache and the writing pill reads readingCache, both
        // keyed by the kanji id; a null value is shown by bindSrsPill as a grey dash.
        if(KanjiPrefs.srsDisplay == 1) {
            KanjiRowViewHolder.getSrsArea(holder).setVisibility(View.VISIBLE);
            this.bindSrsPill(context, KanjiRowViewHolder.getRecognitionPill(holder), KanjiRowViewHolder.getRecognitionValueView(holder), (Integer) KanjiPrefs.radicalCache.get(this.kanji.getId()));
            this.bindSrsPill(context, KanjiRowViewHolder.getWritingPill(holder), KanjiRowViewHolder.getWritingValueView(holder), (Integer) KanjiPrefs.readingCache.get(this.kanji.getId()));
        }
        else {
            KanjiRowViewHolder.getSrsArea(holder).setVisibility(View.GONE);
        }
    }

    public void setHeader(RadicalHeaderItem header) {
        this.header = header;
    }

    /**
     * The cast means only RadicalHeaderItem headers can be attached to these rows.
     */
    @Override
    public void setHeader(IHeader category) {
        this.setHeader(((RadicalHeaderItem) category));
    }

    /**
     * Colours a pill by level: null gives a grey '-'; 0 to 3 is red, with 0 shown as '!!'; 4 to 10
     * is orange; above 10 is green; a negative value falls through to grey with '-'. For example
     * level 7 shows '7' in white on orange. Text colour is set on every path because a recycled
     * view may still carry the previous row's colour.
     */
    public final void bindSrsPill(Context ctx, MaterialCardView card, TextView valueTv, Integer level) {
        if(level == null) {
            card.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
            valueTv.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
            valueTv.setText("-");
            return;
        }

        valueTv.setText(String.valueOf(level));
        valueTv.setTextColor(ContextCompat.getColor(ctx, R.color.ja_white));
        if(level >= 0 && level <= 3) {
            if (level == 0) {
                valueTv.setText("!!");
            }
            card.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_red));
        } else if(level >= 4 && level <= 10) {
            card.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_orange));
        } else if(level > 10) { // green
            card.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_green));
        } else { // grey
            card.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
            valueTv.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
            valueTv.setText("-");
        }
    }

    /**
     * Looks up the row's child views once per inflated layout; the static getters only return
     * these fields.
     */
    public static class KanjiRowViewHolder extends BaseViewHolder {
        public final KanjiVGView radicalDrawing;
        public final TextView kanjiMeaning;
        public final TextView kanjiReadings;
        public final TextView kanjiReadingsRomaji;
        public final TextView recognitionValue;
        public final TextView writingValue;
        public final MaterialCardView recognitionPill;
        public final MaterialCardView writingPill;
        public final LinearLayout srsArea;

        public KanjiRowViewHolder(View v, DrawingAdapter adapter) {
            super(v, ((ItemAdapter)adapter));
            this.radicalDrawing = v.findViewById(R.id.radical_drawing);
            this.kanjiMeaning = v.findViewById(R.id.kanji_meaning);
            this.kanjiReadings = v.findViewById(R.id.kanji_readings);
            this.kanjiReadingsRomaji = v.findViewById(R.id.kanji_readings_romaji);
            this.recognitionValue = v.findViewById(R.id.progress_tracking_recognition_value);
            this.writingValue = v.findViewById(R.id.progress_tracking_writing_value);
            this.recognitionPill = v.findViewById(R.id.srs_recognition_pill);
            this.writingPill = v.findViewById(R.id.srs_writing_pill);
            this.srsArea = v.findViewById(R.id.srs_area);
            // A click is reported only when the row's tag is a String, which bindKanjiRow sets to
            // the kanji; an untagged row ignores clicks.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override  // android.view.View$OnClickListener
                public void onClick(View clicked) {
                    Object tag = clicked.getTag();
                    if(tag instanceof String) {
                        adapter.getListener().onKanjiSelected(((String) tag));
                    }
                }
            });
        }

        public static TextView getKanjiMeaningView(KanjiRowViewHolder holder) {
            return holder.kanjiMeaning;
        }

        public static KanjiVGView getRadicalDrawingView(KanjiRowViewHolder holder) {
            return holder.radicalDrawing;
        }

        public static TextView getKanjiReadingsView(KanjiRowViewHolder holder) {
            return holder.kanjiReadings;
        }

        public static TextView getKanjiReadingsRomajiView(KanjiRowViewHolder holder) {
            return holder.kanjiReadingsRomaji;
        }

        public static LinearLayout getSrsArea(KanjiRowViewHolder holder) {
            return holder.srsArea;
        }

        public static MaterialCardView getRecognitionPill(KanjiRowViewHolder holder) {
            return holder.recognitionPill;
        }

        public static TextView getRecognitionValueView(KanjiRowViewHolder holder) {
            return holder.recognitionValue;
        }

        public static MaterialCardView getWritingPill(KanjiRowViewHolder holder) {
            return holder.writingPill;
        }

        public static TextView getWritingValueView(KanjiRowViewHolder holder) {
            return holder.writingValue;
        }

        /**
         * Adds nothing to BaseViewHolder's handling.
         */
        @Override  // viewholders.BaseViewHolder
        public void onClick(View view) {
            super.onClick(view);
        }
    }

}
