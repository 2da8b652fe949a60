/*
 * Binds one kanji row of a sectioned list: its number, its meaning, a stroke drawing with optional
 * radical highlighting, status icons, on and kun readings in kana and romaji, and recognition and
 * writing progress pills. Display choices come from static KanjiPrefs fields that are read on
 * every bind, so a changed setting appears once rows are bound again. appendReadings uses
 * findPartsByType to pick the reading groups of one family and writes each group into two
 * Spanners, one for kana and one for romaji, kept in step. KanjiViewHolder looks up the row's
 * views once, and bindKanji only fills them.
 */
package kanjilearning;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kana.BooleanState;
import app.kanji2.KanjiEntry;
import app.kanji2.Reading;

import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import kanji.prefs.KanjiPrefs;
import lt.neworld.spanner.Span;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;

public class KanjiItem extends BaseItem2 implements ISectionable, Serializable {

    public KanjiEntry kanji;
    public KanjiHeaderItem header;
    public String searchText;
    public int number;
    /**
     * Holds reading groups; findPartsByType casts each element to Reading.ReadingGroup, so any
     * other element type fails with ClassCastException during binding.
     */
    public ArrayList parts;
    public boolean enabled = true;

    public KanjiItem(String key) {
        setSelectable(true);
        setDraggable(true);
    }

    /**
     * A null parts list is replaced with an empty one, so findPartsByType can iterate it without a
     * null check.
     */
    public KanjiItem(String key, KanjiEntry kanji, KanjiHeaderItem header, String searchText, int number, ArrayList parts) {
        this(key);
        this.kanji = kanji;
        this.header = header;
        this.searchText = searchText;
        this.number = number;
        this.parts = parts == null ? new ArrayList() : parts;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_list_row;
    }

    @Override
    public KanjiViewHolder createViewHolder(View v, final ItemAdapter adapter) {
        return new KanjiViewHolder(v, adapter);
    }

    /**
     * The enabled flag is reported to the adapter as is; nothing in this class changes it after
     * construction.
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder1, int position, List payloads) {
        KanjiViewHolder holder = (KanjiViewHolder) holder1;
        bindKanji(adapter, holder, position, payloads);
    }

    public void bindKanji(final ItemAdapter adapter, final KanjiViewHolder holder, int position, final List payloads) {
        Context context = holder.itemView.getContext();
        // The activated state follows the adapter's selection at this position, so selection
        // highlighting survives view recycling.
        holder.itemView.setActivated(adapter.isSelected(position));

        holder.itemNumberView.setText(String.valueOf(number));

        // searchText must be non-null here and below, because isEmpty is called on it; an empty
        // string means no highlighting.
        if (KanjiPrefs.displayMeaning == 1) {
            Spanner s = new Spanner(kanji.formatMeaning(AppPreferences.getLanguage(context), -1, false));
            if (!searchText.isEmpty()) {
                String search = searchText;
                // Marks the search text inside the meaning with the filter background color.
                s.span(search, true, Spans.background(ContextCompat.getColor(context, R.color.ja_search_filter_background)));
            }
            holder.meaningView.setText(s);
            holder.meaningView.setVisibility(View.VISIBLE);
        } else {
            holder.meaningView.setVisibility(View.GONE);
        }

        holder.radicalDrawing.setActivateBackground(false);
        holder.radicalDrawing.setStrokeSizeOffset(0.2f);
        // The stroke settings are applied on every bind, because a recycled drawing view may still
        // carry another kanji's strokes and radical settings.
        holder.radicalDrawing.setStrokes(kanji.getStrokes(), false);
        if (KanjiPrefs.displayRadicals == 1) {
            holder.radicalDrawing.setRadicalStrokesPositions(kanji.getRadicalPositions());
            holder.radicalDrawing.setBrushColorRadical(KanjiPrefs.radicalColor);
            holder.radicalDrawing.setHighlightRadicalStrokes(true);
        } else {
            holder.radicalDrawing.setBrushColorRadical(0); //disable radicals highlighting
            holder.radicalDrawing.setHighlightRadicalStrokes(false);
        }
        holder.hyougaiIcon.setVisibility(kanji.isHyougai() ? View.VISIBLE : View.GONE);
        holder.jinmeiyouIcon.setVisibility(kanji.isJinmeiyou() ? View.VISIBLE : View.GONE);
        // getShinjitaiType chooses at most one icon: 1 shows the shinjitai icon, 2 shows the
        // kyuujitai icon, and any other value hides both.
        holder.shinjitaiIcon.setVisibility(kanji.getShinjitaiType() == 1 ? View.VISIBLE : View.GONE);
        holder.kyuujitaiIcon.setVisibility(kanji.getShinjitaiType() == 2 ? View.VISIBLE : View.GONE);


        // A single BooleanState instance is shared by every appendPart call in this bind, and both
        // reading families pass through it.
        BooleanState showingOnyomi = new BooleanState(false);

        Spanner readings = new Spanner();
        Spanner romaji = new Spanner();

        // Family 1 is written first, under the 音 and ON headers, so on readings always come before
        // the kun readings of family 2.
        appendReadings(context, readings, romaji, showingOnyomi,
                1, "音 ", "ON ", R.color.ja_yomi_on);

        appendReadings(context, readings, romaji, showingOnyomi,
                2, "訓 ", "KUN ", R.color.ja_yomi_kun);

        // Highlighting runs after both families are appended, so a match can be found anywhere in
        // the finished text, headers included.
        if (!searchText.isEmpty()) {
            String search = searchText;
            readings.span(search, true, Spans.background(ContextCompat.getColor(context, R.color.ja_search_filter_background)));
            romaji.span(search, true, Spans.background(ContextCompat.getColor(context, R.color.ja_search_filter_background)));
        }
        holder.readingsView.setText(readings);
        holder.romajiView.setText(romaji);
        if (KanjiPrefs.displayKanaReadings == 1) {
            holder.readingsView.setVisibility(View.VISIBLE);
        } else {
            holder.readingsView.setVisibility(View.GONE);
        }
        if (KanjiPrefs.displayRomajiReadings == 1) {
            holder.romajiView.setVisibility(View.VISIBLE);
        } else {
            holder.romajiView.setVisibility(View.GONE);
        }

        // When SRS display is off, the whole area is hidden and the cache lookups below are
        // skipped.
        if (KanjiPrefs.displaySrs == 1) {
            holder.srsArea.setVisibility(View.VISIBLE);
            // The cache is keyed by the kanji character and its values are cast to Integer; a
            // kanji with no entry shows a grey pill with "-".
            if (KanjiPrefs.kanjiCache.containsKey(kanji.getCharacter())) {
                int recog = (Integer) KanjiPrefs.kanjiCache.get(kanji.getCharacter());
                holder.recognitionValue.setText(String.valueOf(recog));

                int fgc;
                // Score bands: 0 shows "!!" in red, 1 to 3 show the number in red, 4 to 10 in
                // orange, above 10 in green, and a negative score shows "-" in grey. For example,
                // 7 shows "7" on an orange pill with white text.
                if (recog >= 0 && recog <= 3) {
                    if (recog == 0) {
                        holder.recognitionValue.setText("!!");
                    }
                    fgc = R.color.srs_red;
                } else if (recog >= 4 && recog <= 10) {
                    fgc = R.color.srs_orange;
                } else if (recog > 10) {
                    fgc = R.color.srs_green;
                } else {
                    holder.recognitionValue.setText("-");
                    fgc = R.color.srs_grey;
                }

                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, fgc));
                // Only the grey pill uses dark grey text; every colored pill uses white text.
                holder.recognitionValue.setTextColor(ContextCompat.getColor(context, fgc == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white));
            } else {
                holder.recognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.recognitionValue.setText("-");
                holder.recognitionValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            }

            // The writing pill reads readingCache and uses the same score bands and colors as the
            // recognition pill above.
            if (KanjiPrefs.readingCache.containsKey(kanji.getCharacter())) {
                int reading = (Integer) KanjiPrefs.readingCache.get(kanji.getCharacter());
                holder.writingValue.setText(String.valueOf(reading));
                int fgc;
                if (reading >= 0 && reading <= 3) {
                    if (reading == 0) {
                        holder.writingValue.setText("!!");
                    }

                    fgc = R.color.srs_red;
                } else if (reading >= 4 && reading <= 10) {
                    fgc = R.color.srs_orange;
                } else if (reading > 10) {
                    fgc = R.color.srs_green;
                } else {
                    holder.writingValue.setText("-");
                    fgc = R.color.srs_grey;
                }

                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, fgc));
                holder.writingValue.setTextColor(ContextCompat.getColor(context, fgc == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white));
            } else {
                holder.writingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                holder.writingValue.setText("-");
                holder.writingValue.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            }

            // A sortColumn of "0" shows only the recognition pill and "1" shows only the writing
            // pill; any other value shows both.
            if(KanjiPrefs.sortColumn.equals(String.valueOf(0))) {
                // recognition
                holder.writingPill.setVisibility(View.GONE);
                holder.recognitionPill.setVisibility(View.VISIBLE);
            } else if(KanjiPrefs.sortColumn.equals(String.valueOf(1))) {
                // writing
                holder.writingPill.setVisibility(View.VISIBLE);
                holder.recognitionPill.setVisibility(View.GONE);
            } else {
                // show both
                holder.writingPill.setVisibility(View.VISIBLE);
                holder.recognitionPill.setVisibility(View.VISIBLE);
            }
        } else {
            holder.srsArea.setVisibility(View.GONE);
        }
    }

    /**
     * Writes one reading family as a header followed by its groups, separated by " | ". For
     * example, two on groups give "音 A | B" in kana and "ON A | B" in romaji. A family with no
     * groups adds nothing, not even a header.
     */
    public final void appendReadings(Context context, Spanner readings, Spanner romaji, BooleanState showingOnyomi,
                                int family, String readingHeader, String romajiHeader, int color) {
        ArrayList s = findPartsByType(family);
        if (s.size() == 0) {
            return;
        }
        // The header is added only once the family is known to have at least one group.
        appendSeparated(readings, romaji, readingHeader, romajiHeader);
        for (int z = 0; z < s.size(); z += 1) {
            Reading.ReadingGroup rg = (Reading.ReadingGroup) s.get(z);
            appendPart(context, readings, romaji, showingOnyomi, family, rg.getBase(), rg.getSuffix(), color);
            // The divider goes between groups only, never after the last one.
            if (z < s.size() - 1) {
                appendDivider(context, readings, romaji);
            }
        }
    }

    public final void appendSeparated(Spanner readings, Spanner romaji, String readingHeader, String romajiHeader) {
        // Only the kana Spanner's length is checked, and both Spanners get the same two-space gap,
        // so the second family is spaced apart from the first in both texts.
        if (readings.length() > 0) {
            readings.append("  ");
            romaji.append("  ");
        }

        // The headers are drawn smaller and bold; the romaji header is scaled a little more (0.6
        // against 0.7).
        readings.append(readingHeader, new Span[]{Spans.scaleSize(0.7f), Spans.bold()});
        romaji.append(romajiHeader, new Span[]{Spans.scaleSize(0.6f), Spans.bold()});
    }

    public final void appendDivider(Context context, Spanner readings, Spanner romaji) {
        readings.append(" | ",
                        Spans.foreground(ContextCompat.getColor(context, R.color.ja_light_medium_grey)));
        romaji.append(" | ",
                        Spans.foreground(ContextCompat.getColor(context, R.color.ja_light_medium_grey)));
    }

    /**
     * Appends one reading group: its base in the family's color, then, if present, a "." and the
     * suffix in smaller dark grey text. The romaji text is derived from the kana actually
     * appended, then uppercased.
     */
    public final void appendPart(Context context, Spanner readings, Spanner romaji, BooleanState showingOnyomi,
                            int family, String string, String reading, int color) {
        // The unconverted suffix is kept so that the check below tests the raw suffix rather than
        // its converted form.
        String originalReading = reading;
        // Only family 1 has its base and suffix passed through toKatakana; other families are
        // appended unchanged.
        if (family == 1) {
            string = showingOnyomi.toKatakana(string);
        }

        if (family == 1) {
            reading = showingOnyomi.toKatakana(reading);
        }
        readings.append(string, Spans.foreground(ContextCompat.getColor(context, color)));
        // Romaji is computed from the converted string, so both Spanners describe the same text.
        romaji.append(showingOnyomi.toRomaji(string).toUpperCase(), Spans.foreground(ContextCompat.getColor(context, color)));

        if (originalReading.length() > 0) {
            readings.append("." + reading, Spans.scaleSize(0.85f),
                            Spans.foreground(ContextCompat.getColor(context, R.color.ja_medium_dark_grey)));
            romaji.append("." + showingOnyomi.toRomaji(reading).toUpperCase(), Spans.scaleSize(0.85f),
                            Spans.foreground(ContextCompat.getColor(context, R.color.ja_medium_dark_grey)));
        }
    }

    /**
     * An IHeader from the adapter is cast to KanjiHeaderItem, so any other header type fails with
     * ClassCastException here.
     */
    @Override
    public void setHeader(IHeader category) {
        this.setHeader((KanjiHeaderItem) category);
    }

    public KanjiEntry getKanji() {
        return this.kanji;
    }
    
    /**
     * Returns a new list of the groups whose family matches the type, in their order within parts;
     * when none match, the list is empty.
     */
    public final ArrayList findPartsByType(int type) {
        ArrayList<Reading.ReadingGroup> s = new ArrayList<Reading.ReadingGroup>();
        for (Reading.ReadingGroup g : (ArrayList<Reading.ReadingGroup>)parts) {
            if (g.getFamily() == type) {
                s.add(g);
            }
        }
        return s;
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return this.header;
    }

    public void setHeader(KanjiHeaderItem header) {
        this.header = header;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    /**
     * Resolves each row view by id once, when the holder is created, so bindKanji only updates
     * them.
     */
    public static class KanjiViewHolder extends BaseViewHolder {
        public TextView meaningView;
        public KanjiVGView radicalDrawing;
        public ImageView hyougaiIcon;
        public ImageView jinmeiyouIcon;
        public ImageView shinjitaiIcon;
        public ImageView kyuujitaiIcon;
        public TextView readingsView;
        public TextView romajiView;
        public TextView itemNumberView;
        public MaterialCardView recognitionPill;
        public TextView recognitionValue;
        public MaterialCardView writingPill;
        public TextView writingValue;
        public LinearLayout srsArea;
        public TextView headerView;

        public KanjiViewHolder(View v, final ItemAdapter adapter) {
            super(v, adapter);
            this.radicalDrawing = (KanjiVGView) v.findViewById(R.id.radical_drawing);
            this.meaningView = (TextView) v.findViewById(R.id.kanji_meaning);
            this.headerView = (TextView) v.findViewById(R.id.kanji_header);
            this.readingsView = (TextView) v.findViewById(R.id.kanji_readings);
            this.romajiView = (TextView) v.findViewById(R.id.kanji_readings_romaji);
            this.itemNumberView = (TextView) v.findViewById(R.id.item_number);
            this.hyougaiIcon = (ImageView) v.findViewById(R.id.icon_hyougai);
            this.jinmeiyouIcon = (ImageView) v.findViewById(R.id.icon_jinmeiyou);
            this.shinjitaiIcon = (ImageView) v.findViewById(R.id.icon_shinjitai);
            this.kyuujitaiIcon = (ImageView) v.findViewById(R.id.icon_kyuujitai);
            this.recognitionValue = (TextView) v.findViewById(R.id.progress_tracking_recognition_value);
            this.writingValue = (TextView) v.findViewById(R.id.progress_tracking_writing_value);
            this.recognitionPill = (MaterialCardView) v.findViewById(R.id.srs_recognition_pill);
            this.writingPill = (MaterialCardView) v.findViewById(R.id.srs_writing_pill);
            this.srsArea = (LinearLayout) v.findViewById(R.id.srs_area);
        }

        @Override
        public void onClick(android.view.View v) {
            super.onClick(v);
        }
    }
}
