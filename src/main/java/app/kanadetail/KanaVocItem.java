/*
 * Binds one vocabulary word into a list row that sits under a kana section header. The row shows
 * the kana with a bolded substring and optional romaji, a meaning, a comment line built from JLPT
 * level, word natures and a second meaning, and two SRS pills whose colours come from shared score
 * caches keyed by the word's row id. The nested holder looks up its views once and sends audio and
 * detail taps to the adapter's listener. The listener reads the row id that bindView stores as
 * each button's tag. The adapter tells items apart by the id string alone.
 */
package app.kanadetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.display.IconTintHelper;
import app.dictionary.VocabWord;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;
import app.common.holders.BaseViewHolder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import prefs.KanaPrefs;

import kana.practice.KanaPracticeAdapter;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import kanji2.KanjiSettings;
import static app.kanadetail.KanaVocItem.KanaVocViewHolder.*;

public class KanaVocItem extends BaseItem2 implements ISectionable, Serializable {

    /**
     * Section header this item belongs to; setHeader stores into it and getHeader returns it, so
     * despite the name it acts as the header link.
     */
    public KanaHeaderItem listener;
    public VocabWord vocab;
    /**
     * Substring of the kana that bindView makes bold; it starts empty and changes only through
     * setText.
     */
    public String text = "";
    /**
     * Sole input to equals and hashCode, which both call methods on it, so it must not be null.
     */
    public String id;
    public boolean enabled = true;

    public KanaVocItem(String id, VocabWord vocab, KanaHeaderItem listener) {
        this.id = id;
        this.vocab = vocab;
        this.listener = listener;
        // Selectable so that adapter.isSelected can report it in bindView, which turns that into
        // the row's activated state; dragging is off.
        setSelectable(true);
        setDraggable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_learning_detailed_kana_voc;
    }

    @Override
    public void setHeader(IHeader parent) {
        // Any header that is not a KanaHeaderItem makes this cast throw ClassCastException.
        this.setListener((KanaHeaderItem) parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must be one made by createViewHolder below, or the cast fails.
        bindView(adapter, ((KanaVocViewHolder) holder), position, payloads);
    }

    public void bindView(ItemAdapter adapter, KanaVocViewHolder holder, int position, List payloads) {
        // get data from the word
        Context context = holder.itemView.getContext();
        // Set on every bind because holders are recycled; otherwise a reused row would keep the
        // previous item's selection look.
        holder.itemView.setActivated(adapter.isSelected(position));
        // meaning1 is the meaning at index 0 in the app language; meaning2 comes from a separate
        // call and feeds the comment line.
        String meaning1 = vocab.getMeaningText(AppPreferences.getLanguage(context), 0, false);
        String romaji = vocab.getRomaji();
        String kana = vocab.getKana();
        String nature =  vocab.getLocalizedNaturesJoined(context, 0, ", ");
        String meaning2 = vocab.getMeaning(AppPreferences.getLanguage(context));
        int jlpt_level = vocab.getJlptLevel();
        Spanner spanner = new Spanner();
        spanner.append(kana);
        // Bolds the stored text within the kana line.
        spanner.span(getText(), Spans.bold());
        // Romaji is added only when the setting equals 1, after two spaces, uppercased, blue and
        // at half size; for example kana "ねこ" with romaji "neko" becomes "ねこ  NEKO".
        if (KanaPrefs.romajiWordExamples == 1) {
            spanner.append("  ");
            spanner.append(romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.scaleSize(0.5f));
        }
        getKana(holder).setText(spanner);
        getMeaning(holder).setText(meaning1);
        // The comment line is shown if any part may have content, and meaning2 counts only when
        // longer than one character. A positive level shows the line even when the level is above
        // 5 or the JLPT display setting is off, and then nothing is appended for it.
        if (nature.length() > 0 || meaning2.length() > 1 || jlpt_level > 0) {
            getComment(holder).setVisibility(View.VISIBLE);
            Spanner commentSpanner = new Spanner();
            // Only levels 1 to 5 get a badge, written "N" plus the level in that level's colour;
            // level 3 gives "N3".
            if (jlpt_level >= 1 && jlpt_level <= 5) {
                if (JaSenseiApplication.isJlptDisplayEnabled(context)) {
                    commentSpanner.append("N" + jlpt_level, Spans.foreground(JlptSpanner.getJlptColor(context, jlpt_level)), Spans.font("sans-serif-black"), Spans.scaleSize(0.9f));
                }
            }
            if (nature.length() > 0) {
                // Repeats the badge conditions so the space is added only when a badge was
                // actually written before the natures.
                if (jlpt_level >= 1 && jlpt_level <= 5) {
                    if (JaSenseiApplication.isJlptDisplayEnabled(context)) {
                        commentSpanner.append(" ");
                    }
                }
                commentSpanner.append(nature, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.font("sans-serif-condensed"));
            }
            if (meaning2.length() > 1) {
                // The " - " separator appears only after natures; with a badge and meaning2 but no
                // natures, the two are appended with nothing between them.
                if (nature.length() > 0) {
                    commentSpanner.append(" - ");
                }
                commentSpanner.append(meaning2, Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)), Spans.font("sans-serif-light"), Spans.italic());
            }
            getComment(holder).setText(commentSpanner);
        } else {
            // The text is cleared as well as hidden so a recycled row does not keep an old
            // comment.
            getComment(holder).setVisibility(View.GONE);
            getComment(holder).setText("");
        }
        // SRS area
        {
            // The SRS area is made visible on every bind.
            getSrsArea(holder).setVisibility(View.VISIBLE);
            // The recognition score is cached under the word's row id and unboxed from Integer.
            // Text and icon start white, then the score picks a colour band.
            if (KanjiSettings.kanjiCache.containsKey(vocab.getRowId())) {
                int recog = (Integer) KanjiSettings.kanjiCache.get(vocab.getRowId());
                getRecognitionValue(holder).setText(String.valueOf(recog));
                getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_white);
                // A score of 0 shows "!!" and 1 to 3 show the number, all on red. 4 to 10 is
                // orange and above 10 is green, so 7 shows "7" on orange.
                if (recog >= 0 && recog <= 3) {
                    if (recog == 0) {
                        getRecognitionValue(holder).setText("!!");
                    }
                    getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if (recog >= 4 && recog <= 10) {
                    getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (recog > 10) {
                    getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                } else {
                    getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                    getRecognitionValue(holder).setText("-");
                }
            } else {
                // With no cached score the pill is reset to the neutral grey look, overwriting
                // whatever a recycled row showed.
                getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                getRecognitionValue(holder).setText("-");
            }
            // The writing score comes from a second cache under the same row id and follows the
            // same bands as recognition.
            if (KanjiSettings.wordCache.containsKey(vocab.getRowId())) {
                int writ = (Integer) KanjiSettings.wordCache.get(vocab.getRowId());
                getWritingValue(holder).setText(String.valueOf(writ));
                getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_white));
                IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_white);
                if (writ >= 0 && writ <= 3) {
                    if (writ == 0) {
                        getWritingValue(holder).setText("!!");
                    }
                    getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                } else if (writ >= 4 && writ <= 10) {
                    getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                } else if (writ > 10) {
                    getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                } else {
                    getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                    IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
                    getWritingValue(holder).setText("-");
                }
            } else {
                getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                getWritingValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(context, holder.writingIcon, R.color.ja_medium_dark_grey);
                getWritingValue(holder).setText("-");
            }
        }
        // set tags needed for click listeners
        getAudioButton(holder).setTag(vocab.getRowId());
        getWordDetailButton(holder).setTag(vocab.getRowId());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KanaVocItem) {
            KanaVocItem that = (KanaVocItem) o;
            // Equality rests only on id, matching hashCode, so two items with the same id count as
            // the same row even when their words differ.
            return this.id.equals(that.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean isEnabled() {
        // The adapter reads this flag; it defaults to true and can be changed directly on the
        // public field.
        return enabled;
    }

    @Override
    public KanaVocViewHolder createViewHolder(View view, ItemAdapter adapter) {
        // Only a KanaPracticeAdapter can build this holder; any other ItemAdapter makes the cast
        // throw.
        return new KanaVocViewHolder(view, ((KanaPracticeAdapter) adapter));
    }

    public String getText() {
        return text;
    }

    public VocabWord getVocab() {
        return vocab;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public KanaHeaderItem getHeader() {
        return listener;
    }

    public void setListener(KanaHeaderItem listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views once per inflated layout so bindView can update them on each rebind
     * without further lookups.
     */
    public static class KanaVocViewHolder extends BaseViewHolder {

        public ConstraintLayout japaneseArea;
        public TextView kana;
        public MaterialButton audioButton;
        public TextView meaning;
        public TextView comment;
        public MaterialButton wordDetailButton;
        public LinearLayout srsArea;
        public MaterialCardView srsRecognitionPill;
        public ImageView recognitionIcon;
        public TextView recognitionValue;
        public MaterialCardView srsWritingPill;
        public ImageView writingIcon;
        public TextView writingValue;

        public KanaVocViewHolder(View view, KanaPracticeAdapter adapter) {
            super(view, adapter);
            japaneseArea = view.findViewById(com.dorrevio.android.jasensei.R.id.japanese_area);
            kana = view.findViewById(com.dorrevio.android.jasensei.R.id.kana);
            audioButton = view.findViewById(com.dorrevio.android.jasensei.R.id.audio_button);
            meaning = view.findViewById(com.dorrevio.android.jasensei.R.id.meaning);
            comment = view.findViewById(com.dorrevio.android.jasensei.R.id.comment);
            wordDetailButton = view.findViewById(com.dorrevio.android.jasensei.R.id.word_detail_button);
            srsArea = view.findViewById(com.dorrevio.android.jasensei.R.id.srs_area);
            srsRecognitionPill = view.findViewById(com.dorrevio.android.jasensei.R.id.srs_recognition_pill);
            recognitionIcon = view.findViewById(com.dorrevio.android.jasensei.R.id.progress_tracking_recognition_icon);
            recognitionValue = view.findViewById(com.dorrevio.android.jasensei.R.id.progress_tracking_recognition_value);
            srsWritingPill = view.findViewById(com.dorrevio.android.jasensei.R.id.srs_writing_pill);
            writingIcon = view.findViewById(com.dorrevio.android.jasensei.R.id.progress_tracking_writing_icon);
            writingValue = view.findViewById(com.dorrevio.android.jasensei.R.id.progress_tracking_writing_value);
            // Applied once when the holder is built, since the same kana view is reused for every
            // word bound to it.
            JaSenseiApplication.setJapaneseLocale(kana);
            // The listener is attached once and reads the row id from the button's tag at click
            // time, so a tap always refers to the word bound most recently.
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getListener().playAudio((Long) v.getTag());
                }
            });
            // Works like the audio button but asks the adapter's listener to open the word's
            // detail.
            wordDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getListener().showWordDetail((Long) v.getTag());
                }
            });
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

        /**
         * Static accessors that bindView reaches through the static import of this holder's
         * members.
         */
        public static TextView getKana(KanaVocViewHolder holder) {
            return holder.kana;
        }

        public static TextView getMeaning(KanaVocViewHolder holder) {
            return holder.meaning;
        }

        public static TextView getComment(KanaVocViewHolder holder) {
            return holder.comment;
        }

        public static LinearLayout getSrsArea(KanaVocViewHolder holder) {
            return holder.srsArea;
        }

        public static TextView getRecognitionValue(KanaVocViewHolder holder) {
            return holder.recognitionValue;
        }

        public static MaterialCardView getRecognitionPill(KanaVocViewHolder holder) {
            return holder.srsRecognitionPill;
        }

        public static TextView getWritingValue(KanaVocViewHolder holder) {
            return holder.writingValue;
        }

        public static MaterialCardView getWritingPill(KanaVocViewHolder holder) {
            return holder.srsWritingPill;
        }

        public static MaterialButton getAudioButton(KanaVocViewHolder holder) {
            return holder.audioButton;
        }

        public static MaterialButton getWordDetailButton(KanaVocViewHolder holder) {
            return holder.wordDetailButton;
        }
    }
}
