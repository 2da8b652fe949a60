/*
 * Builds one vocabulary list row with several parts. The Japanese line shows the kanji followed by
 * smaller romaji or kana. Below it come the meaning, a comment line with JLPT level, word natures
 * and extra meaning, and optional SRS progress pills. Most display choices are read from static
 * VocabularySettings fields at bind time, so a settings change appears only after rows are
 * rebound. ExampleSpan highlights bold exact kanji and kana positions, with kana positions mapped
 * onto the romaji through KanaConverter and findMatchIndex. Separately, the search query gets a
 * background color across the whole line.
 */
package app.vocabulary6;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaConverter;

import app.dictionary.VocabWord;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.kanji2.ExampleSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import app.common.ItemAdapter;

import app.vocabulary5.VocabularyModule;

import vocabulary5.VocabularySettings;

import app.prefs.AppPreferences;

import app.display.UiUtils;

import app.display.JlptSpanner;
import app.display.IconTintHelper;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

public class VocabularyWordItem extends BaseItem2 implements ISectionable, Serializable {
    
    /**
     * This key is all that equals and hashCode use, so it must be non-null.
     */
    public String wordKey;
    public VocabWord wordEntry;
    /**
     * The section header this row belongs to, returned through ISectionable.
     */
    public HeaderRowItem header;
    /**
     * Returned by isEnabled, so a false value disables the row.
     */
    public boolean selectable = true;
    /**
     * Must be non-null, because bindWord calls isEmpty on it.
     */
    public String searchQuery; // query to highlight, empty means no filter
    /**
     * An untyped list whose entries are cast to ExampleSpan by every highlight helper, so any
     * other element type throws ClassCastException.
     */
    public ArrayList highlights;
    
    public VocabularyWordItem(String key, VocabWord wordEntry, HeaderRowItem header, String searchQuery, ArrayList highlights) {
        this.wordKey = key;
        this.wordEntry = wordEntry;
        this.header = header;
        this.searchQuery = searchQuery;
        // A null list becomes an empty one, so the highlight helpers simply see no spans.
        this.highlights = highlights == null ? new ArrayList<>() : highlights;
    }
    
    @Override
    public int getLayoutRes() {
        // The layout follows the global display mode: romaji mode uses the verb row layout and
        // every other mode uses the standard row.
        if (VocabularySettings.displayMode == VocabularySettings.modeRomaji) {
            return R.layout.fragment_vocabulary_learning_list_row_for_verbs;
        }
        return R.layout.fragment_vocabulary_learning_list_row;
    }
    
    
    @Override
    public WordViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The adapter must be a VocabularyModule, because its listener handles audio clicks.
        return new WordViewHolder(v, (VocabularyModule) adapter);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof VocabularyWordItem) {
            VocabularyWordItem vi = (VocabularyWordItem) o;
            return wordKey.equals(vi.wordKey);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return wordKey.hashCode();
    }
    
    @Override
    public HeaderRowItem getHeader() {
        return header;
    }
    
    public VocabWord getWordEntry() {
        return wordEntry;
    }
    
    public void setHeader(HeaderRowItem header) {
        this.header = header;
    }
    
    @Override
    public boolean isEnabled() {
        return selectable;
    }
    
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWord(adapter, (WordViewHolder) holder, position, payloads);
    }
    
    public void bindWord(ItemAdapter adapter, WordViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // The activated state mirrors the adapter's selection at this position.
        boolean selected = adapter.isSelected(position);
        holder.itemView.setActivated(selected);
        String meaning = wordEntry.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        String romaji = wordEntry.getRomaji();
        String kana = wordEntry.getKana();
        String kanji = wordEntry.getKanji();
        String natures = wordEntry.getLocalizedNaturesJoined(context, 0, ", ");
        String comment = wordEntry.getMeaning(AppPreferences.getLanguage(context));
        int jlptLevel = wordEntry.getJlptLevel();
        SpannableStringBuilder kanjiSpan = new SpannableStringBuilder();
        // With JLPT coloring on, the kanji come from the word's own spanner, with displayJlpt set
        // from jlptNumberOnKanji; otherwise the plain kanji string is used.
        if (VocabularySettings.jlptColorOnKanji == 1) {
            boolean displayJlpt = (VocabularySettings.jlptNumberOnKanji == 1);
            kanjiSpan.append(getWordEntry().buildSpanner(context, displayJlpt));
        } else {
            kanjiSpan.append(kanji);
        }
        //strong highlight exactly indices if any
        boldCharIndices(kanjiSpan, kanji, highlights, 0);
        //separation
        kanjiSpan.append("  ");
        //add smaller ROMAJI after KANJI if specified
        if (VocabularySettings.displayRomaji == 1) {
            // Recorded before the append, so romaji highlight positions can be shifted into the
            // whole span.
            int romajiStart = kanjiSpan.length();
            if (VocabularySettings.displayMode == VocabularySettings.modeRomaji || VocabularySettings.displayMode == VocabularySettings.modeJlpt) {
                //or smaller black romaji
                Spanner romaji_tmp = new Spanner();
                // The romaji is shown uppercase at 70% size, and findMatchIndex lowercases both
                // sides so the case difference doesn't block matching.
                romaji_tmp.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)), Spans.scaleSize(0.7f));
                kanjiSpan.append(romaji_tmp);
            } else {
                //smaller blue romaji
                Spanner romaji_tmp = new Spanner();
                romaji_tmp.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.7f));
                kanjiSpan.append(romaji_tmp);
            }
            // Highlight exactly where ranges only if any
            highlightKanaMatches(kanjiSpan, kana, romaji, highlights, romajiStart);
        }
        //kanji differs from kana so add smaller kana
        else if (!kanji.equals(kana)) {
            int kanaStart = kanjiSpan.length();
            if (VocabularySettings.displayMode == VocabularySettings.modeRomaji || VocabularySettings.displayMode == VocabularySettings.modeJlpt) {
                //or smaller black kana
                Spanner romaji_tmp = new Spanner();
                romaji_tmp.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)), Spans.scaleSize(0.8f));
                kanjiSpan.append(romaji_tmp);
            } else {
                //smaller grey kana
                Spanner kana_tmp = new Spanner();
                kana_tmp.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.8f));
                kanjiSpan.append(kana_tmp);
            }
            // Strong highlight exact chars
            boldMatchedRanges(kanjiSpan, kana, highlights, kanaStart);
        }
        //add query highlight if any
        if (!searchQuery.isEmpty()) {
            // This runs last over the whole built span, so the query can match kanji, romaji or
            // kana alike.
            highlightQuery(kanjiSpan, searchQuery, ContextCompat.getColor(context, R.color.ja_search_filter_background));
        }
        //finally
        WordViewHolder.getKanjiText(holder).setText(kanjiSpan);
        WordViewHolder.getMeaningText(holder).setText(meaning);
        if (VocabularySettings.displaySource == 1) {
            WordViewHolder.getMeaningText(holder).setVisibility(View.VISIBLE);
        } else {
            WordViewHolder.getMeaningText(holder).setVisibility(View.GONE);
        }
        if (VocabularySettings.displayMode == VocabularySettings.modeRomaji || VocabularySettings.displayMode == VocabularySettings.modeJlpt) {
            WordViewHolder.getMeaningText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        } else {
            WordViewHolder.getMeaningText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
        }
        //add query highlight if any
        if (!searchQuery.isEmpty()) {
            // The meaning is highlighted by UiUtils from the plain meaning string, using the same
            // color as the Japanese line.
            UiUtils.highlightText(WordViewHolder.getMeaningText(holder), meaning, searchQuery, ContextCompat.getColor(context, R.color.ja_search_filter_background));
        }
        // The comment line shows when any of its three parts has content; a comment of a single
        // character counts as empty.
        if (natures.length() > 0 || comment.length() > 1 || jlptLevel > 0) {
            WordViewHolder.getCommentText(holder).setVisibility(View.VISIBLE);
            Spanner level_tmp = new Spanner();
            //JLPT level if applicable
            if (jlptLevel >= 1 && jlptLevel <= 5 && JaSenseiApplication.isJlptDisplayEnabled(context)) {
                // Worked example: level 3, natures "noun" and comment "formal" build "N3 noun -
                // formal". With JLPT display off, the same word gives "noun - formal".
                level_tmp.append("N" + jlptLevel, Spans.foreground(JlptSpanner.getJlptColor(context, jlptLevel)), Spans.font("sans-serif-black"), Spans.scaleSize(0.9f));
            }
            if (natures.length() > 0) {
                if (jlptLevel >= 1 && jlptLevel <= 5 && JaSenseiApplication.isJlptDisplayEnabled(context)) {
                    // A single space separates the level from the natures, and only when the level
                    // was actually written.
                    level_tmp.append(" ");
                }
                level_tmp.append(natures, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            }
            if (comment.length() > 1) {
                if (natures.length() > 0 || (jlptLevel >= 1 && jlptLevel <= 5 && JaSenseiApplication.isJlptDisplayEnabled(context))) {
                    // " - " separates the comment from whatever precedes it, and nothing is added
                    // when the comment stands alone.
                    level_tmp.append(" - ");
                }
                level_tmp.append(comment, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }
            WordViewHolder.getCommentText(holder).setText(level_tmp);
        } else {
            WordViewHolder.getCommentText(holder).setVisibility(View.GONE);
            WordViewHolder.getCommentText(holder).setText("");
        }
        //add SRS data pills if any
        if (VocabularySettings.displaySrs == 1) {
            WordViewHolder.getSrsArea(holder).setVisibility(View.VISIBLE);
            // The recognition deck comes from the static label cache, keyed by row id; rows
            // missing from the cache get a grey "-" pill.
            if (VocabularySettings.labelCache.containsKey(wordEntry.getRowId())) {
                int recogDeck = (int) VocabularySettings.labelCache.get(wordEntry.getRowId());
                WordViewHolder.getRecognitionValue(holder).setText(String.valueOf(recogDeck));
                int bgColor;
                // Deck thresholds: 0 shows "!!" on red, 1 to 3 show the number on red, 4 to 10 on
                // orange, above 10 on green, and negative values show "-" on grey. For example,
                // deck 7 shows "7" on orange.
                if (recogDeck >= 0 && recogDeck <= 3) {
                    if (recogDeck == 0) {
                        WordViewHolder.getRecognitionValue(holder).setText("!!"); //special case
                    }
                    bgColor = R.color.srs_red;
                } else if (recogDeck >= 4 && recogDeck <= 10) {
                    bgColor = R.color.srs_orange;
                } else if (recogDeck > 10) {
                    bgColor = R.color.srs_green;
                } else {
                    WordViewHolder.getRecognitionValue(holder).setText("-");
                    bgColor = R.color.srs_grey;
                }
                //finally assign color
                WordViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, bgColor));
                // Grey pills use dark grey text and icon, while every colored pill uses white.
                WordViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, bgColor == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, bgColor == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white);
            } else {
                //not cached: grey pill
                WordViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                WordViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                WordViewHolder.getRecognitionValue(holder).setText("-");
            }
            //filter UI density
            if (VocabularySettings.sortColumn.equals(String.valueOf(0))) {
                WordViewHolder.getWritingPill(holder).setVisibility(View.GONE);
                WordViewHolder.getRecognitionPill(holder).setVisibility(View.VISIBLE);
            } else if (VocabularySettings.sortColumn.equals(String.valueOf(1))) {
                WordViewHolder.getWritingPill(holder).setVisibility(View.VISIBLE);
                WordViewHolder.getRecognitionPill(holder).setVisibility(View.GONE);
            } else { //normal all
                WordViewHolder.getWritingPill(holder).setVisibility(View.VISIBLE);
                WordViewHolder.getRecognitionPill(holder).setVisibility(View.VISIBLE);
            }
            // The writing deck uses the same thresholds as recognition in a different branch
            // order. After the 0–3 and 4–10 cases, the values left that are at most 10 are the
            // negatives, shown as a grey "-". Everything else is above 10 and shown in green.
            if (VocabularySettings.valueCache.containsKey(wordEntry.getRowId())) {
                int writeDeck = (int) VocabularySettings.valueCache.get(wordEntry.getRowId());
                WordViewHolder.getWritingValue(holder).setText(String.valueOf(writeDeck));
                int bgColor;
                if (writeDeck >= 0 && writeDeck <= 3) {
                    if (writeDeck == 0) {
                        WordViewHolder.getWritingValue(holder).setText("!!"); //special case
                    }
                    bgColor = R.color.srs_red;
                } else if (writeDeck >= 4 && writeDeck <= 10) {
                    bgColor = R.color.srs_orange;
                } else if (writeDeck <= 10) {
                    WordViewHolder.getWritingValue(holder).setText("-");
                    bgColor = R.color.srs_grey;
                } else {
                    bgColor = R.color.srs_green;
                }
                WordViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, bgColor));
                WordViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, bgColor == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.writingIcon, bgColor == R.color.srs_grey ? R.color.ja_medium_dark_grey : R.color.ja_white);
            } else {
                WordViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                WordViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
                WordViewHolder.getWritingValue(holder).setText("-");
            }
        } else {
            WordViewHolder.getSrsArea(holder).setVisibility(View.GONE);
        }
        //audio button
        WordViewHolder.getAudioButton(holder).setTag(wordEntry.getRowId());
    }
    
    public final void applyBoldSpan(SpannableStringBuilder sb, int start, int end) {
        // Ranges that are empty, negative or past the end are dropped silently, so bad highlight
        // data never throws here.
        if (start >= 0 && end > start && end <= sb.length()) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Bolds the romaji that matches each highlight's kana range. For each ExampleSpan, the kana
     * before the range and the range itself are converted to romaji, and findMatchIndex places the
     * chunk inside romajiStr. The position is then shifted by romajiStart into the full span.
     * Spans whose kana range falls outside kanaStr are skipped.
     */
    public final void highlightKanaMatches(SpannableStringBuilder kanjiSpan, String kanaStr, String romajiStr, ArrayList highlights, int romajiStart) {
        if (highlights == null || highlights.size() == 0 || kanaStr == null || romajiStr == null) {
            return;
        }
        KanaConverter converter = new KanaConverter();
        
        for (Object hl : highlights) {
            ExampleSpan span = (ExampleSpan) hl;
            int kanaPos = span.getKanaStart();
            int kanaEnd = kanaPos + span.getKanaLength();
            if (kanaPos < 0 || kanaEnd > kanaStr.length()) {
                continue;
            }
            String kanaBefore = kanaStr.substring(0, kanaPos);
            String kanaChunk = kanaStr.substring(kanaPos, kanaEnd);
            
            String romajiPrefix = converter.toRomaji(kanaBefore);
            String romajiMatch = converter.toRomaji(kanaChunk);
            int romajiPos = findMatchIndex(romajiStr, romajiPrefix, romajiMatch);
            
            // Example: romajiStr "taberu" with prefix "ta" and chunk "be" gives romajiPos 2, so
            // with romajiStart 5 this bolds span offsets 7 to 9.
            if (romajiPos >= 0 && romajiPos + romajiMatch.length() <= romajiStr.length()) {
                int start = romajiStart + romajiPos;
                int end = start + romajiMatch.length();
                applyBoldSpan(kanjiSpan, start, end);
            }
        }
    }
    
    /**
     * Bolds one kanji character per highlight, using getKPos as the index into the kanji string.
     * findCharOffset maps that index onto the span, which matters when the span holds characters
     * besides the kanji. An index it can't place comes back as -1 and fails the range check.
     */
    public final void boldCharIndices(SpannableStringBuilder kanjiSpan, String kanji, ArrayList highlights, int kanjiStart) {
        if (highlights == null || highlights.size() == 0 || kanji == null) {
            return;
        }
        
        for (Object hl : highlights) {
            ExampleSpan span = (ExampleSpan) hl;
            int kanjiPos = span.getKPos();
            int boldIndex = findCharOffset(kanjiSpan, kanji, kanjiPos, kanjiStart);
            
            int end = boldIndex + 1;
            if (boldIndex >= kanjiStart && end <= kanjiSpan.length()) {
                applyBoldSpan(kanjiSpan, boldIndex, end);
            }
        }
    }
    
    // Helper: Count chars to find the offset for a specific kanji char index within the span
    public final int findCharOffset(SpannableStringBuilder text, String kanji, int charIndex, int startOffset) {
        // Walks the text from startOffset and advances through kanji only when a character equals
        // the next expected kanji char, skipping anything else. It returns where the charIndex-th
        // kanji char was found. Example: text "食べる  TABERU" with kanji "食べる" and charIndex 1 gives
        // 1. It returns -1 for an out-of-range index or when the text runs out first.
        if (charIndex < 0 || charIndex >= kanji.length()) {
            return -1;
        }
        String fullText = text.toString();
        int kanjiPos = 0;
        for (int i = startOffset; i < fullText.length() && kanjiPos < kanji.length(); i++) {
            char c = fullText.charAt(i);
            if (c == kanji.charAt(kanjiPos)) {
                if (kanjiPos == charIndex) {
                    return i;
                }
                kanjiPos++;
            }
        }
        return -1;
    }
    
    /**
     * Finds where chunk sits in fullText, ignoring case, or returns -1. It first trusts the
     * prefix: if fullText starts with before, the chunk must follow right after it, so "taberu",
     * "ta", "be" gives 2. Otherwise it searches onward and accepts a hit only if chunk occurs just
     * once from there. For example, "kakaku" with prefix "x" and chunk "ka" searches from 0, finds
     * hits at 0 and 2, and returns -1.
     */
    public final int findMatchIndex(String fullText, String before, String chunk) {
        if (fullText == null || before == null || chunk == null || chunk.length() == 0) {
            return -1;
        }
        String text = fullText.toLowerCase();
        String pre = before.toLowerCase();
        String chk = chunk.toLowerCase();
        // First: try exact position based on prefix length
        if (text.startsWith(pre)) {
            int candidate = pre.length();
            if (candidate + chk.length() <= text.length()) {
                String sub = text.substring(candidate, candidate + chk.length());
                if (sub.equals(chk)) {
                    return candidate;
                }
            }
        }
        // Fallback: indexOf, accepted only for a unique match
        int start = Math.max(0, pre.length() - 2); // small buffer for borders
        int pos = text.indexOf(chk, start);
        if (pos >= 0) {
            // Searching from pos + 1 also catches overlapping repeats, such as "aa" inside "aaa".
            int nextPos = text.indexOf(chk, pos + 1);
            if (nextPos == -1) { // Only if unique after start
                return pos;
            }
        }
        return -1;
    }
    
    /**
     * Bolds kana ranges directly: each span's kana start and length are shifted by baseOffset, and
     * only ranges inside the kana part are kept. Example: baseOffset 8, kanaStart 1 and length 2
     * bold offsets 9 to 11.
     */
    public final void boldMatchedRanges(SpannableStringBuilder kanaSpan, String kanaStr, ArrayList highlights, int baseOffset) {
        if (highlights == null || highlights.size() == 0 || kanaStr == null) {
            return;
        }
        
        for (Object obj : highlights) {
            ExampleSpan span = (ExampleSpan) obj;
            int start = span.getKanaStart() + baseOffset;
            int end = start + span.getKanaLength();
            
            if (start >= baseOffset && end <= baseOffset + kanaStr.length()) {
                applyBoldSpan(kanaSpan, start, end);
            }
        }
    }
    
    @Override
    public void setHeader(IHeader parent) {
        // The parent must be a HeaderRowItem; any other IHeader throws ClassCastException.
        setHeader((HeaderRowItem) parent);
    }
    
    /**
     * Adds a background span on every non-overlapping, case-insensitive occurrence of query, with
     * each search resuming at the previous match's end. For example, "ta" in "tata" marks 0 to 2
     * and 2 to 4.
     */
    public final void highlightQuery(SpannableStringBuilder sb, String query, int color) {
        if (query == null || query.length() == 0) {
            return;
        } //lenient lowercase match
        String text = sb.toString().toLowerCase();
        String q = query.toLowerCase();
        int start = text.indexOf(q);
        while (start >= 0) {
            int end = start + query.length();
            sb.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(q, end);
        }
    }
    
    /**
     * Holds the row's views, looked up once per inflated layout and filled by bindWord; the static
     * getters just return the fields.
     */
    public static class WordViewHolder extends BaseViewHolder {
        
        public ConstraintLayout japaneseArea;
        public TextView kanjiText;
        public MaterialButton audioButton;
        public TextView meaningText;
        public TextView commentText;
        public LinearLayout srsArea;
        public MaterialCardView recognitionPill;
        public ImageView recognitionIcon;
        public TextView recognitionValue;
        public MaterialCardView writingPill;
        public ImageView writingIcon;
        public TextView writingValue;
        
        public WordViewHolder(View itemView, VocabularyModule module) {
            super(itemView, module);
            japaneseArea = itemView.findViewById(R.id.japanese_area);
            kanjiText = (TextView) itemView.findViewById(R.id.kanji);
            audioButton = itemView.findViewById(R.id.audio_button);
            meaningText = (TextView) itemView.findViewById(R.id.meaning);
            commentText = (TextView) itemView.findViewById(R.id.comment);
            srsArea = itemView.findViewById(R.id.srs_area);
            recognitionPill = itemView.findViewById(R.id.srs_recognition_pill);
            recognitionIcon = itemView.findViewById(R.id.progress_tracking_recognition_icon);
            recognitionValue = itemView.findViewById(R.id.progress_tracking_recognition_value);
            writingPill = itemView.findViewById(R.id.srs_writing_pill);
            writingIcon = itemView.findViewById(R.id.progress_tracking_writing_icon);
            writingValue = itemView.findViewById(R.id.progress_tracking_writing_value);
            JaSenseiApplication.setJapaneseLocale(kanjiText);
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row id that bindWord stored as the button tag and hands it to the
                    // module's listener, so one listener per holder serves whichever row it
                    // currently shows.
                    module.getListener().onItemSelected((Long) v.getTag());
                }
            });
        }
        
        public static TextView getKanjiText(WordViewHolder viewHolder) {
            return viewHolder.kanjiText;
        }
        
        public static TextView getMeaningText(WordViewHolder viewHolder) {
            return viewHolder.meaningText;
        }
        
        public static TextView getCommentText(WordViewHolder viewHolder) {
            return viewHolder.commentText;
        }
        
        public static LinearLayout getSrsArea(WordViewHolder viewHolder) {
            return viewHolder.srsArea;
        }
        
        public static TextView getRecognitionValue(WordViewHolder viewHolder) {
            return viewHolder.recognitionValue;
        }
        
        public static MaterialCardView getRecognitionPill(WordViewHolder viewHolder) {
            return viewHolder.recognitionPill;
        }
        
        public static MaterialCardView getWritingPill(WordViewHolder viewHolder) {
            return viewHolder.writingPill;
        }
        
        public static TextView getWritingValue(WordViewHolder viewHolder) {
            return viewHolder.writingValue;
        }
        
        public static MaterialButton getAudioButton(WordViewHolder viewHolder) {
            return viewHolder.audioButton;
        }
        
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
