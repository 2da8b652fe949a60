/*
 * Renders one vocabulary entry as a selectable FlexibleAdapter row under a KanjiHeaderItem
 * section. bindView builds the headword line, the meaning, an optional comment line with JLPT
 * level, natures and extra meaning, and two SRS pills whose values come from the static caches in
 * KanjiSettings. How the row looks depends on static KanjiSettings flags read at each bind, so a
 * changed flag only shows after the row is rebound. KanjiVocViewHolder attaches the audio and
 * word-detail listeners once; bindView stores the entry's row id in each button's tag, and the
 * listeners pass it to the KanjiModule callbacks.
 */
package app.kanjidetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.VocabWord;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;
import kanji.KanjiModule;
import kanji2.KanjiSettings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import androidx.core.content.ContextCompat;
import app.display.IconTintHelper;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import static lt.neworld.spanner.Spans.bold;
import static lt.neworld.spanner.Spans.font;
import static lt.neworld.spanner.Spans.foreground;
import static lt.neworld.spanner.Spans.italic;
import static lt.neworld.spanner.Spans.scaleSize;

public class KanjiVocItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    /**
     * Identity of the row: equals and hashCode use only this value, so it must be non-null.
     */
    public String key;
    public VocabWord entry;
    /**
     * Text that bindView marks in bold inside the headword line.
     */
    public String filter = "";
    public KanjiHeaderItem section;
    /**
     * Returned by isEnabled, which is how the adapter learns whether the row is enabled.
     */
    public boolean enabled = true;


    public KanjiVocItem(String key, VocabWord entry, KanjiHeaderItem section) {
        this.key = key;
        this.entry = entry;
        this.section = section;

        // Selection is shown in bindView through the view's activated state.
        setSelectable(true);
        setDraggable(false);
    }

    @Override
    public KanjiVocViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // The adapter must be a KanjiModule; the holder keeps it to reach its callbacks.
        return new KanjiVocViewHolder(v, (KanjiModule)adapter);
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return section;
    }

    public String getFilter() { return filter; }
    public VocabWord getEntry() { return entry; }

    public void setSection(KanjiHeaderItem section) {
        this.section = section;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_voc_row;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KanjiVocItem) {
            KanjiVocItem other = (KanjiVocItem) o;

            // Two rows with the same key are equal even if they hold different entries or filters.
            return key.equals(other.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindView(adapter, (KanjiVocViewHolder) holder, position, payloads);
    }


    @Override
    public void setHeader(IHeader parent) {
        // The parent header must be a KanjiHeaderItem or the cast fails.
        setSection((KanjiHeaderItem) parent);
    }


    public void bindView(FlexibleAdapter adapter, KanjiVocViewHolder holder, int position, List payloads) {
        Context ctx = holder.itemView.getContext();

        // Set on every bind, because a recycled view would otherwise keep the activated state of
        // the row it showed before.
        boolean isSelected = adapter.isSelected(position);
        holder.itemView.setActivated(isSelected);

        String transcription;
        String romaji;
        String japanese;
        String japaneseJukugo;
        String word;
        String annex;
        int jlpt;

        // Get fields
        transcription = entry.getMeaningText(AppPreferences.getLanguage(ctx), 0, false);
        // Every text piece is read from the entry up front; the meaning texts use the language
        // stored in AppPreferences.
        romaji = entry.getRomaji();
        japanese = entry.getKana();
        japaneseJukugo = entry.getKanji();
        word = entry.getLocalizedNaturesJoined(ctx, 0, ", ");
        annex = entry.getMeaning(AppPreferences.getLanguage(ctx));
        jlpt = entry.getJlptLevel();

        // Build view

        //  Kanji
        Spanner wordsp = new Spanner();
        // When jlptColoredKanji is 1 the entry builds its own styled spanner, with jlptNumber
        // passed on; otherwise the plain kanji form is appended. Both paths end with the filter
        // bolding and the reading suffix below.
        if(KanjiSettings.jlptColoredKanji == 1) {
            boolean jlptNumber = KanjiSettings.jlptNumberKanji == 1;
            wordsp = getEntry().buildSpanner(ctx, jlptNumber);
        } else {
            wordsp.append(japaneseJukugo);
        }
        // Marks the places where the filter text occurs in the headword in bold.
        wordsp.span(getFilter(), bold());
        wordsp.append("  ");
        // Romaji takes priority over kana. The kana reading is added only when it differs from the
        // kanji form. For a word whose kanji and kana fields are both ねこ, nothing follows the two
        // spaces.
        if(KanjiSettings.wordExamplesRomaji == 1) {
            // Romaji is upper-cased, tinted dark blue and drawn at half size.
            wordsp.append(romaji.toUpperCase(), foreground(ContextCompat.getColor(ctx,R.color.ja_dark_blue)), scaleSize(0.5f));
        } else if(!japaneseJukugo.equals(japanese)) {
            wordsp.append(japanese, foreground(ContextCompat.getColor(ctx,R.color.ja_dark_grey)), scaleSize(0.8f));
        }
        KanjiVocViewHolder.getKanjiView(holder).setText(wordsp);

        // Meaning
        KanjiVocViewHolder.getMeaningView(holder).setText(transcription);

        // Comment line
        if(word.length() > 0 || annex.length() > 1 || jlpt > 0) {
            // The line appears when there are natures, an extra meaning longer than one character,
            // or a positive JLPT level. For example, level 3 with no natures and a one-character
            // extra meaning shows only N3 when JLPT display is on.
            KanjiVocViewHolder.getCommentView(holder).setVisibility(View.VISIBLE);

            Spanner commentsp = new Spanner();
            // The N label is written only for levels 1 to 5 and only when JLPT display is enabled
            // for the app.
            if(jlpt >= 1 && jlpt <= 5 && JaSenseiApplication.isJlptDisplayEnabled(ctx)) {
                commentsp.append("N"+jlpt, foreground(JlptSpanner.getJlptColor(ctx, jlpt)), font("sans-serif-black"), scaleSize(0.9f));
            }
            if(word.length() > 0) {
                if(jlpt >= 1 && jlpt <= 5 && JaSenseiApplication.isJlptDisplayEnabled(ctx)) {
                    // Repeats the label condition, so the space goes in only when an N label was
                    // written before the natures.
                    commentsp.append(" ");
                }
                commentsp.append(word, foreground(ContextCompat.getColor(ctx,R.color.ja_dark_grey)), font("sans-serif-condensed"));
            }
            if(annex.length() > 1) {
                // The dash separator is added only when natures come before the extra meaning.
                if(word.length() > 0)
                    commentsp.append(" - ");
                commentsp.append(annex, foreground(ContextCompat.getColor(ctx, R.color.ja_dark_blue)), font("sans-serif-light"), italic());
            }
            KanjiVocViewHolder.getCommentView(holder).setText(commentsp);
        } else {
            // Hidden and emptied, so a recycled view does not show the comment of an earlier row.
            KanjiVocViewHolder.getCommentView(holder).setVisibility(View.GONE);
            KanjiVocViewHolder.getCommentView(holder).setText("");
        }

        // SRS levels
        KanjiVocViewHolder.getSrsArea(holder).setVisibility(View.VISIBLE);
        // The recognition pill looks up the entry's row id in kanjiCache; the stored value is cast
        // to Integer and unboxed.
        if(KanjiSettings.kanjiCache.containsKey(entry.getRowId())) {
            int srsKanjiValue = (Integer) KanjiSettings.kanjiCache.get(entry.getRowId());
            KanjiVocViewHolder.getRecognitionValue(holder).setText(String.valueOf(srsKanjiValue));
            // White text and icon are the defaults for a cached value; only the negative-value
            // branch below switches them back to grey.
            KanjiVocViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_white));
            IconTintHelper.tintImageView(ctx, holder.recognitionIcon, R.color.ja_white);

            // Bands for the value: 0 to 3 red, with 0 shown as "!!"; 4 to 10 orange; above 10
            // green; a negative value falls to the grey "-" look. For example, 7 gives an orange
            // pill reading 7.
            if (srsKanjiValue >= 0 && srsKanjiValue <= 3) {
                //red
                if(srsKanjiValue == 0) {
                    KanjiVocViewHolder.getRecognitionValue(holder).setText("!!");
                }
                KanjiVocViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_red));
            } else if (srsKanjiValue >= 4 && srsKanjiValue <= 10) {
                //orange
                KanjiVocViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_orange));
            } else if (srsKanjiValue > 10) {
                //green
                KanjiVocViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_green));
            } else {
                //none
                KanjiVocViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                KanjiVocViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(ctx, holder.recognitionIcon, R.color.ja_medium_dark_grey);
                KanjiVocViewHolder.getRecognitionValue(holder).setText("-");
            }

        } else {
            //none
            KanjiVocViewHolder.getRecognitionPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
            // With no cache entry the pill gets the same grey "-" look as a negative value, which
            // also resets colours left by a previous binding.
            KanjiVocViewHolder.getRecognitionValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
            IconTintHelper.tintImageView(ctx, holder.recognitionIcon, R.color.ja_medium_dark_grey);
            KanjiVocViewHolder.getRecognitionValue(holder).setText("-");
        }


        // The writing pill follows the same bands and colours, read from wordCache for the same
        // row id.
        if(KanjiSettings.wordCache.containsKey(entry.getRowId())) {
            int srsWordValue = (Integer) KanjiSettings.wordCache.get(entry.getRowId());
            KanjiVocViewHolder.getWritingValue(holder).setText(String.valueOf(srsWordValue));
            KanjiVocViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_white));
            IconTintHelper.tintImageView(ctx, holder.writingIcon, R.color.ja_white);

            if (srsWordValue >= 0 && srsWordValue <= 3) {
                //red
                if(srsWordValue == 0) {
                    KanjiVocViewHolder.getWritingValue(holder).setText("!!");
                }
                KanjiVocViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_red));
            } else if (srsWordValue >= 4 && srsWordValue <= 10) {
                //orange
                KanjiVocViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_orange));
            } else if (srsWordValue > 10) {
                //green
                KanjiVocViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_green));
            } else {
                //none
                KanjiVocViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
                KanjiVocViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
                IconTintHelper.tintImageView(ctx, holder.writingIcon, R.color.ja_medium_dark_grey);
                KanjiVocViewHolder.getWritingValue(holder).setText("-");
            }

        } else {
            //none
            KanjiVocViewHolder.getWritingPill(holder).setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.srs_grey));
            KanjiVocViewHolder.getWritingValue(holder).setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_dark_grey));
            IconTintHelper.tintImageView(ctx, holder.writingIcon, R.color.ja_medium_dark_grey);
            KanjiVocViewHolder.getWritingValue(holder).setText("-");
        }

        // Audio button
        KanjiVocViewHolder.getAudioButton(holder).setTag(entry.getRowId()); //trick rowId onclick
        // Word detail button
        KanjiVocViewHolder.getWordDetailButton(holder).setTag(entry.getRowId()); //trick rowId onclick

    }




    /**
     * Listeners are created once per holder and read the row id from the button tag, because one
     * holder is rebound to many entries and each bind replaces the tag.
     */
    static public class KanjiVocViewHolder extends FlexibleViewHolder {

        // Japanese to learn
        public ConstraintLayout japaneseArea;
        public TextView kanjiView;
        public MaterialButton audioButton;

        // Definition
        public TextView meaningView;

        // Comment
        public TextView commentView;

        // Detailed word dialog
        public MaterialButton wordDetailButton;

        // SRS
        public LinearLayout srsArea;
        public MaterialCardView recognitionPill;
        public ImageView recognitionIcon;
        public TextView recognitionValue;
        public MaterialCardView writingPill;
        public ImageView writingIcon;
        public TextView writingValue;

        /**
         * The module passed here is captured by both button listeners for their callbacks.
         */
        public KanjiVocViewHolder(View v, final KanjiModule module) {
            super(v, module);

            japaneseArea = v.findViewById(R.id.japanese_area);

            kanjiView = v.findViewById(R.id.kanji);
            audioButton = v.findViewById(R.id.audio_button);

            meaningView = v.findViewById(R.id.meaning);

            commentView = v.findViewById(R.id.comment);

            wordDetailButton = v.findViewById(R.id.word_detail_button);

            srsArea = v.findViewById(R.id.srs_area);
            recognitionPill = v.findViewById(R.id.srs_recognition_pill);
            recognitionIcon = v.findViewById(R.id.progress_tracking_recognition_icon);
            recognitionValue = v.findViewById(R.id.progress_tracking_recognition_value);

            writingPill = v.findViewById(R.id.srs_writing_pill);
            writingIcon = v.findViewById(R.id.progress_tracking_writing_icon);
            writingValue = v.findViewById(R.id.progress_tracking_writing_value);


            // Applied once per holder, since kanjiView stays the same view across rebinds.
            JaSenseiApplication.setJapaneseLocale(kanjiView);

            // The tag must be the Long row id set by bindView; any other tag type makes the cast
            // throw.
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // rowId passed in tag
                    module.getCallbacks().playAudio((Long) v.getTag());
                }
            });

            // Uses the same tag rule as the audio button, so bindView has to set both tags.
            wordDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // rowId passed in tag
                    module.getCallbacks().showWordDetail((Long) v.getTag());
                }
            });
        }

        /**
         * These static accessors are the way bindView reaches the holder's views.
         */
        public static TextView getKanjiView(KanjiVocViewHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getMeaningView(KanjiVocViewHolder holder) {
            return holder.meaningView;
        }

        public static TextView getCommentView(KanjiVocViewHolder holder) {
            return holder.commentView;
        }

        public static LinearLayout getSrsArea(KanjiVocViewHolder holder) {
            return holder.srsArea;
        }

        public static TextView getRecognitionValue(KanjiVocViewHolder holder) {
            return holder.recognitionValue;
        }

        public static MaterialCardView getRecognitionPill(KanjiVocViewHolder holder) {
            return holder.recognitionPill;
        }

        public static TextView getWritingValue(KanjiVocViewHolder holder) {
            return holder.writingValue;
        }

        public static MaterialCardView getWritingPill(KanjiVocViewHolder holder) {
            return holder.writingPill;
        }

        public static MaterialButton getAudioButton(KanjiVocViewHolder holder) {
            return holder.audioButton;
        }

        public static MaterialButton getWordDetailButton(KanjiVocViewHolder holder) {
            return holder.wordDetailButton;
        }

        /**
         * Passes the click to FlexibleViewHolder, which handles the adapter's click and selection
         * handling.
         */
        @Override
        public void onClick(View v) { super.onClick(v); }

    }

}
