/*
 * Shows one example word under a kanji detail header. The adapter inflates the word layout and
 * builds a WordHolder, which needs a PhraseAdapter. bindWord fills the holder from the word, the
 * user's language and the static KanjiSettings romaji flag. The row is built neither selectable
 * nor draggable, and it keeps its KanjiHeaderItem, returning it from getHeader and replacing it
 * through setHeader. Its audio button carries the word's row id and sends it to the adapter host
 * on tap. Rows compare and hash by key.
 */
package app.learning.rows;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.dictionary.VocabWord;
import app.kanjidetail.KanjiHeaderItem;
import app.phraseadapter.PhraseAdapter;
import app.prefs.AppPreferences;
import kanji2.KanjiSettings;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 Custom row to be displayed in 'detailed' RecyclerView
 **/
public class WordRow extends AbstractFlexibleItem implements ISectionable, Serializable {

    public boolean enabled;

    public String key;
    public VocabWord word;
    public String comment;
    /**
     * The section header this row sits under; setHeader replaces it and getHeader returns it.
     */
    public KanjiHeaderItem detail;

    /**
     * comment starts empty, and key must be non-null because equals and hashCode dereference it.
     */
    public WordRow(String key, VocabWord word, KanjiHeaderItem detail) {
        this.enabled = true;
        this.comment = "";

        this.key = key;
        this.word = word;
        this.detail = detail;
        setSelectable(false);
        setEnabled(false);
        setDraggable(false);
    }

    @Override
    public KanjiHeaderItem getHeader() { return this.detail; }

    public String getComment() {
        return this.comment;
    }

    public void setDetail(KanjiHeaderItem detail) { this.detail = detail; }

    @Override
    public void setHeader(IHeader item) {
        // The header is cast before it is stored, so a header of another type throws
        // ClassCastException.
        setDetail((KanjiHeaderItem) item);
    }

    /* LAYOUT & HOLDER */

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_dic;
    }

    @Override
    public WordHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // The adapter must be a PhraseAdapter. Any other adapter type fails this cast.
        return new WordHolder(v, (PhraseAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWord(adapter, (WordHolder) holder, position, payloads);
    }

    /**
     * Unlike the vocabulary row, there is no JLPT label or SRS area, and the meaning list is
     * always visible.
     */
    public void bindWord(FlexibleAdapter adapter, WordHolder holder, int position, List payloads) {
        // update other views
        Context context = holder.itemView.getContext();
        String meanings_text = word.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        String romaji = word.getRomaji();
        String kana = word.getKana();
        String kanji = word.getKanji();
        String natures_text = word.getLocalizedNaturesJoined(context, 0, ", ");
        String meaning_text = word.getMeaning(AppPreferences.getLanguage(context));
        // build spanner
        Spanner spanner = new Spanner();
        spanner.append(kanji);
        spanner.span(getComment());
        // Two spaces separate the written form from its reading.
        spanner.append("  ");
        // Romaji is drawn at half size in blue; otherwise the kana is added in grey at 0.8 size,
        // and skipped when it equals the kanji, as with a kana-only word.
        if (KanjiSettings.wordExamplesRomaji == 1) {
            spanner.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.5f));
        } else {
            if (!kanji.equals(kana)) {
                spanner.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.8f));
            }
        }
        // set text in view
        WordHolder.getKanjiView(holder).setText(spanner);
        // meanings list
        WordHolder.getMeaningView(holder).setText(meanings_text);
        // natures list
        if (natures_text.length() > 0 || meaning_text.length() > 1) {
            WordHolder.getCommentView(holder).setVisibility(View.VISIBLE);
            Spanner spanner2 = new Spanner();
            if (natures_text.length() > 0)
                spanner2.append(natures_text, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            if (meaning_text.length() > 1) {
                if (natures_text.length() > 0) {
                    spanner2.append(" - ");
                }
                spanner2.append(meaning_text, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }
            WordHolder.getCommentView(holder).setText(spanner2);
        } else {
            WordHolder.getCommentView(holder).setVisibility(View.GONE);
            // Cleared so a hidden line keeps no old content.
            WordHolder.getCommentView(holder).setText("");
        }
        // current word
        WordHolder.getAudioButton(holder).setTag(word.getRowId());
    }

    /* item holder */
    public static class WordHolder extends FlexibleViewHolder {

        // japanese words
        public ConstraintLayout japaneseArea;
        public TextView kanjiView;

        // audio listen
        public MaterialButton audioButton;

        // word meaning and description
        public TextView meaningView;
        public TextView commentView;

        public WordHolder(View parent, PhraseAdapter adapter) {
            super(parent, adapter);

            // japanese words
            japaneseArea = parent.findViewById(R.id.japanese_area);
            audioButton = parent.findViewById(R.id.audio_button);
            kanjiView = parent.findViewById(R.id.kanji);
            // Set once per holder, as the view is reused across rebinds.
            JaSenseiApplication.setJapaneseLocale(kanjiView);

            // description
            meaningView = parent.findViewById(R.id.meaning);
            commentView = parent.findViewById(R.id.comment);

            // click for audio
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag from the last bind, so the host gets the id of the word on
                    // screen.
                    adapter.getHost().onItemSelected((Long) v.getTag());
                }
            });
        }

        public static TextView getKanjiView(WordHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getMeaningView(WordHolder holder) {
            return holder.meaningView;
        }

        public static TextView getCommentView(WordHolder holder) {
            return holder.commentView;
        }

        public static MaterialButton getAudioButton(WordHolder holder) {
            return holder.audioButton;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
    /* END LAYOUT & HOLDER */

    @Override
    public boolean equals(Object o) {
        // Equal when keys match, regardless of word or header; objects of other types are never
        // equal.
        boolean result = false;
        if(o instanceof WordRow) {
            final WordRow that = (WordRow) o;
            result = this.key.equals(that.key);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
