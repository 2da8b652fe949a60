/*
 * Shows one dictionary word as a list row with its written form, reading, meanings, a details line
 * and, optionally, two spaced-repetition scores. The adapter must be a PhraseAdapter. bindVocab
 * reads the word, the user's language, and the static VocabularySettings flags and caches on every
 * bind, so setting changes show on the next rebind. The word's row id goes into the audio button's
 * tag, and a tap passes it to the adapter host's onItemSelected. Rows compare and hash by key;
 * header calls are accepted, but getHeader returns null.
 */
package app.learning.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.dictionary.VocabWord;
import app.phraseadapter.PhraseAdapter;
import app.prefs.AppPreferences;
import app.vocabulary6.BaseVocabularyItem;
import app.display.JlptSpanner;
import app.display.IconTintHelper;
import vocabulary5.VocabularySettings;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 Custom row to be displayed in 'detailed' RecyclerView
 **/
public class VocabRow extends AbstractFlexibleItem implements ISectionable, Serializable {

    /**
     * Starts true and is returned unchanged by isEnabled.
     */
    public boolean enabled;

    // word
    public String key;
    /**
     * key is the identity used by equals and hashCode and must be non-null; word supplies
     * everything bindVocab displays.
     */
    public VocabWord word;

    public VocabRow(String key, VocabWord word, BaseVocabularyItem item) {
        this.enabled = true;

        this.key = key;
        this.word = word;
    }

    public BaseVocabularyItem getVocabularyItem() { return null; }

    public VocabWord getWord() {
        return this.word;
    }

    @Override
    public IHeader getHeader() {
        getVocabularyItem();
        return null;
    }

    public void setVocabularyItem(BaseVocabularyItem item) {
    }

    @Override
    public void setHeader(IHeader item) {
        // The header is cast to BaseVocabularyItem before the setter runs, so any other header
        // type throws ClassCastException.
        setVocabularyItem((BaseVocabularyItem) item);
    }

    /* LAYOUT & HOLDER */

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_list_row;
    }

    @Override
    public VocabHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // The adapter must be a PhraseAdapter. Any other adapter type fails this cast.
        return new VocabHolder(v, (PhraseAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindVocab(adapter, (VocabHolder) holder, position, payloads);
    }

    /**
     * Each view whose content depends on the word or on settings is set in every branch of its
     * test, so recycled holders never show stale text, colour or visibility.
     */
    public void bindVocab(FlexibleAdapter adapter, VocabHolder holder, int position, List payloads) {
        // update other views
        Context context = holder.itemView.getContext();
        // meanings_text is the full meaning list for the meaning view; meaning_text is a single
        // meaning used only in the details line.
        String meanings_text = word.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        String romaji = word.getRomaji();
        String kana = word.getKana();
        String kanji = word.getKanji();
        String natures_text = word.getLocalizedNaturesJoined(context, 0, ", ");
        String meaning_text = word.getMeaning(AppPreferences.getLanguage(context));

        int jlpt_level = word.getJlptLevel();
        // build spanner
        Spanner spanner = new Spanner();
        // setup colors or labels for JLPT levels
        if (VocabularySettings.jlptColorOnKanji == 1) {
            boolean show_number = (VocabularySettings.jlptNumberOnKanji == 1);
            spanner = getWord().buildSpanner(context, show_number);
        } else {
            spanner.append(kanji);
        }

        // Two spaces separate the written form from the reading.
        spanner.append("  ");
        // Example: with romaji on, a word read taberu gets TABERU in small blue; with it off, the
        // kana is appended in grey only when it differs from the kanji, so a kana-only word shows
        // once.
        if (VocabularySettings.displayRomaji == 1) {
            spanner.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.7f));
        } else {
            if (!kanji.equals(kana)) {
                spanner.append(kana, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.8f));
            }
        }

        // set text in view
        VocabHolder.getKanjiView(holder).setText(spanner);
        // meanings list
        VocabHolder.getMeaningView(holder).setText(meanings_text);
        // The meaning list is always filled but shown only when displaySource is 1.
        if (VocabularySettings.displaySource == 1) {
            VocabHolder.getMeaningView(holder).setVisibility(View.VISIBLE);
        } else {
            VocabHolder.getMeaningView(holder).setVisibility(View.GONE);
        }
        // natures list
        if (natures_text.length() > 0 || meaning_text.length() > 1 || jlpt_level > 0) {
            VocabHolder.getCommentView(holder).setVisibility(View.VISIBLE);
            Spanner spanner2 = new Spanner();
            // Only levels 1 to 5 are drawn, and only when the app setting allows it; a level of 6
            // still makes the line visible but adds no label.
            if (jlpt_level >= 1 && jlpt_level <= 5 && JaSenseiApplication.isJlptDisplayEnabled(context)) {
                spanner2.append("N" + jlpt_level, Spans.foreground(JlptSpanner.getJlptColor(context, jlpt_level)), Spans.font("sans-serif-black"), Spans.scaleSize(0.9f));
            }
            if (natures_text.length() > 0) {
                // The space is added only when the level label was drawn, using the same test.
                if (jlpt_level >= 1 && jlpt_level <= 5 && JaSenseiApplication.isJlptDisplayEnabled(context))
                    spanner2.append(" ");
                spanner2.append(natures_text, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            }
            if (meaning_text.length() > 1) {
                // Example: natures "noun, verb" and meaning "to eat" give "noun, verb - to eat";
                // without natures, the meaning stands alone with no dash.
                if (natures_text.length() > 0) {
                    spanner2.append(" - ");
                }
                spanner2.append(meaning_text, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }
            VocabHolder.getCommentView(holder).setText(spanner2);
        } else {
            // Text is cleared as well, so a hidden line keeps no old content.
            VocabHolder.getCommentView(holder).setVisibility(View.GONE);
            VocabHolder.getCommentView(holder).setText("");
        }

        // display srs scores
        if (VocabularySettings.displaySrs == 1) {
            VocabHolder.getSrsArea(holder).setVisibility(View.VISIBLE);
            // show brain values in main list
            if (VocabularySettings.labelCache.containsKey(word.getRowId())) {
                int brain_value = (int) VocabularySettings.labelCache.get(word.getRowId());
                VocabHolder.getRecognitionValue(holder).setText(String.valueOf(brain_value));
                // White text and icon are set first, and only the negative-score branch switches
                // them back to grey.
                VocabHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);
                // Bands: 0 shows !! on red, 1 to 3 red, 4 to 10 orange, above 10 green, and any
                // negative value a grey dash; for example, 7 is orange and 12 green.
                if (brain_value > -1 && brain_value < 4) {
                    if (brain_value == 0)
                        VocabHolder.getRecognitionValue(holder).setText("!!");
                    // value is low, we display a warning color
                    VocabHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if (brain_value > 3 && brain_value < 11) {
                    // value is above threshold, we display a fair score color
                    VocabHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (brain_value > 10) {
                    // value is high, we display a great result color
                    VocabHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                } else {
                    // value is default, we display unknown color
                    VocabHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    VocabHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                    VocabHolder.getRecognitionValue(holder).setText("-");
                }
            } else {
                // value is default, we display unknown color
                VocabHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                VocabHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                VocabHolder.getRecognitionValue(holder).setText("-");
            }
            // Writing scores come from valueCache with the same bands tested in another order:
            // once 0 to 10 are handled, a remaining value below 11 can only be negative, so it
            // gets the grey dash, and larger values get green.
            if (VocabularySettings.valueCache.containsKey(word.getRowId())) {
                int writing_value = (int) VocabularySettings.valueCache.get(word.getRowId());
                VocabHolder.getWritingValue(holder).setText(String.valueOf(writing_value));
                VocabHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);
                if (writing_value > -1 && writing_value < 4) {
                    if (writing_value == 0)
                        VocabHolder.getWritingValue(holder).setText("!!");
                    // value is low, we display a warning color
                    VocabHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if (writing_value > 3 && writing_value < 11) {
                    // value is above threshold, we display a fair score color
                    VocabHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (writing_value < 11) {
                    // value is default, we display unknown color
                    VocabHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    VocabHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
                    VocabHolder.getWritingValue(holder).setText("-");
                } else {
                    // value is high, we display a great result color
                    VocabHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                }
            } else {
                // value is default, we display unknown color
                VocabHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                VocabHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
                VocabHolder.getWritingValue(holder).setText("-");
            }
        } else {
            // With SRS display off, the whole score area is hidden and the pills are left
            // untouched.
            VocabHolder.getSrsArea(holder).setVisibility(View.GONE);
        }

        // current word
        VocabHolder.getAudioButton(holder).setTag(word.getRowId());
    }

    /* item holder */
    public static class VocabHolder extends FlexibleViewHolder {

        // japanese words
        public ConstraintLayout japaneseArea;
        public TextView kanjiView;

        // audio listen
        public MaterialButton audioButton;

        // word meaning and description
        public TextView meaningView;
        public TextView commentView;

        // SRS areas
        public LinearLayout srsArea;

        public MaterialCardView recognitionPill;
        public ImageView recognitionIcon;
        public TextView recognitionValue;

        public MaterialCardView writingPill;
        public ImageView writingIcon;
        public TextView writingValue;

        /**
         * Built with a PhraseAdapter so the audio listener can reach its host.
         */
        public VocabHolder(View parent, PhraseAdapter adapter) {
            super(parent, adapter);

            // japanese words
            japaneseArea = parent.findViewById(R.id.japanese_area);
            kanjiView = parent.findViewById(R.id.kanji);
            audioButton = parent.findViewById(R.id.audio_button);
            // Applied once per holder, since the view is reused across rebinds.
            JaSenseiApplication.setJapaneseLocale(kanjiView);

            // description
            meaningView = parent.findViewById(R.id.meaning);
            commentView = parent.findViewById(R.id.comment);

            // SRS areas
            srsArea = parent.findViewById(R.id.srs_area);
            // recognition test score
            recognitionPill = parent.findViewById(R.id.srs_recognition_pill);
            recognitionIcon = parent.findViewById(R.id.progress_tracking_recognition_icon);
            recognitionValue = parent.findViewById(R.id.progress_tracking_recognition_value);
            // writing test score
            writingPill = parent.findViewById(R.id.srs_writing_pill);
            writingIcon = parent.findViewById(R.id.progress_tracking_writing_icon);
            writingValue = parent.findViewById(R.id.progress_tracking_writing_value);

            // click for audio
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag from the last bind, so the host receives the id of the word
                    // currently shown.
                    adapter.getHost().onItemSelected((Long) v.getTag());
                }
            });
        }

        /**
         * Static accessors that bindVocab uses to reach the holder's views.
         */
        public static TextView getKanjiView(VocabHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getMeaningView(VocabHolder holder) {
            return holder.meaningView;
        }

        public static TextView getCommentView(VocabHolder holder) {
            return holder.commentView;
        }

        public static LinearLayout getSrsArea(VocabHolder holder) {
            return holder.srsArea;
        }

        public static TextView getRecognitionValue(VocabHolder holder) {
            return holder.recognitionValue;
        }

        public static MaterialCardView getRecognitionPill(VocabHolder holder) {
            return holder.recognitionPill;
        }

        public static TextView getWritingValue(VocabHolder holder) {
            return holder.writingValue;
        }

        public static MaterialCardView getWritingPill(VocabHolder holder) {
            return holder.writingPill;
        }

        public static MaterialButton getAudioButton(VocabHolder holder) {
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
        // Two rows with the same key are equal even if their words differ; objects of any other
        // type are never equal.
        boolean result = false;
        if(o instanceof VocabRow) {
            final VocabRow that = (VocabRow) o;
            result = this.key.equals(that.key);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals, so rows with equal keys share a hash code.
        return this.key.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
