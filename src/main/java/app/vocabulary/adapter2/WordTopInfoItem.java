/*
 * Binds the top block of a word's detail screen. The kanji is shown plain or with furigana,
 * followed by kana and romaji, meanings, parts of speech, the comment, and the recognition and
 * writing SRS day counts coloured by band. The block also holds the JLPT label, a frequency arrow,
 * a personal note read through NotesDao, and the audio button tag. The view holder registers its
 * click listeners once and forwards each event to callback.getListener(). bindData reaches the
 * views through the holder's static accessors, which are statically imported. Display choices come
 * from global DisplaySettings flags read on each bind.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.callbacks.AdapterCallback;
import app.database.NotesDao;
import app.dictionary.VocabWord;
import settings.DisplaySettings;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;
import app.notes4.StudyRecord;
import static app.vocabulary.adapter2.WordTopInfoItem.WordTopInfoViewHolder.*;

/**
 * A non-selectable row, identified by key, that carries the word, both SRS day counts and an
 * optional database used to look up the note.
 */
public class WordTopInfoItem extends AbstractFlexibleItem implements Serializable {
    /**
     * Sole input to equals and hashCode, so it must be non-null; equal keys make two items the
     * same row.
     */
    public String key;
    public VocabWord word;
    /**
     * A value of -1 means no value: it is shown as a dash and coloured dark blue. A value of 0
     * means today, and larger values are shown as day counts.
     */
    public int recognitionDays;
    public int writingDays;
    /**
     * When null, the note query is skipped and the placeholder text stays.
     */
    public NotesDao database;

    public static class WordTopInfoViewHolder extends FlexibleViewHolder {

        public ConstraintLayout mainData;
        public MaterialButton audioButton;
        public TextView kanjiText;
        public TextView readingText;
        public TextView meaningText;
        public TextView posText;
        public TextView commentText;
        public ConstraintLayout tableData;
        public ConstraintLayout jlptArea;
        public TextView jlptTitle;
        public TextView jlptValue;
        public MaterialDivider verticalDivider1;
        public ConstraintLayout frequencyArea;
        public TextView frequencyTitle;
        public MaterialButton frequencyValue;
        public MaterialDivider verticalDivider2;
        public ConstraintLayout srsArea;
        public TextView srsTitle;
        public ConstraintLayout srsRecognitionArea;
        public ImageView srsRecognitionIcon;
        public TextView srsRecognitionValue;
        public ConstraintLayout srsWritingArea;
        public ImageView srsWritingIcon;
        public TextView srsWritingValue;
        public MaterialDivider horizontalDivider1;
        public ConstraintLayout personalNoteArea;
        public TextView personalNoteTitle;
        public TextView personalNoteValue;

        /**
         * Listeners are set once per holder and read their data at click time (the audio tag, the
         * callback), so they stay correct after the holder is rebound to another word.
         */
        public WordTopInfoViewHolder(@NonNull View itemView, AdapterCallback callback) {
            super(itemView, callback);
            mainData = itemView.findViewById(R.id.main_data);
            audioButton = itemView.findViewById(R.id.word_audio_button);
            kanjiText = itemView.findViewById(R.id.word_kanji);
            readingText = itemView.findViewById(R.id.word_reading);
            meaningText = itemView.findViewById(R.id.word_meaning);
            posText = itemView.findViewById(R.id.word_pos);
            commentText = itemView.findViewById(R.id.word_comment);
            tableData = itemView.findViewById(R.id.table_data);
            jlptArea = itemView.findViewById(R.id.word_jlpt_area);
            jlptTitle = itemView.findViewById(R.id.word_jlpt_title);
            jlptValue = itemView.findViewById(R.id.word_jlpt_value);
            verticalDivider1 = itemView.findViewById(R.id.vertical_divider1);
            frequencyArea = itemView.findViewById(R.id.word_frequency_area);
            frequencyTitle = itemView.findViewById(R.id.word_frequency_title);
            frequencyValue = itemView.findViewById(R.id.word_frequency_value);
            verticalDivider2 = itemView.findViewById(R.id.vertical_divider2);
            srsArea = itemView.findViewById(R.id.word_srs_area);
            srsTitle = itemView.findViewById(R.id.word_srs_title);
            srsRecognitionArea = itemView.findViewById(R.id.word_srs_recognition_area);
            srsRecognitionIcon = itemView.findViewById(R.id.word_srs_recognition_icon);
            srsRecognitionValue = itemView.findViewById(R.id.word_srs_recognition_value);
            srsWritingArea = itemView.findViewById(R.id.word_srs_writing_area);
            srsWritingIcon = itemView.findViewById(R.id.word_srs_writing_icon);
            srsWritingValue = itemView.findViewById(R.id.word_srs_writing_value);
            horizontalDivider1 = itemView.findViewById(R.id.horizontal_divider1);
            personalNoteArea = itemView.findViewById(R.id.word_personal_note_area);
            personalNoteTitle = itemView.findViewById(R.id.word_personal_note_title);
            personalNoteValue = itemView.findViewById(R.id.word_personal_note_value);

            //listeners
            getAudioButton(this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on bindData having stored the word's row id as the tag; the tag is
                    // turned back into a long through its string form.
                    callback.getListener().onAudioClick(Long.parseLong(String.valueOf(v.getTag())));
                }
            });
            // Both SRS areas send the same onSrsClick event; only long clicks tell recognition and
            // writing apart.
            srsRecognitionArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.getListener().onSrsClick();
                }
            });
            srsWritingArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.getListener().onSrsClick();
                }
            });
            srsRecognitionArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.getListener().onRecognitionLongClick();
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
            srsWritingArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.getListener().onWritingLongClick();
                    return true;
                }
            });
            personalNoteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.getListener().onPersonalNoteClick();
                }
            });
        }

        /**
         * The static accessors are statically imported at the top of the file and used throughout
         * bindData.
         */
        public static TextView getKanjiText(WordTopInfoViewHolder holder) {
            return holder.kanjiText;
        }

        public static TextView getReadingText(WordTopInfoViewHolder holder) {
            return holder.readingText;
        }

        public static MaterialButton getFrequencyValue(WordTopInfoViewHolder holder) {
            return holder.frequencyValue;
        }

        public static TextView getPersonalNoteValue(WordTopInfoViewHolder holder) {
            return holder.personalNoteValue;
        }

        public static MaterialButton getAudioButton(WordTopInfoViewHolder holder) {
            return holder.audioButton;
        }

        public static TextView getMeaningText(WordTopInfoViewHolder holder) {
            return holder.meaningText;
        }

        public static TextView getPosText(WordTopInfoViewHolder holder) {
            return holder.posText;
        }

        public static TextView getCommentText(WordTopInfoViewHolder holder) {
            return holder.commentText;
        }

        public static TextView getRecognitionValue(WordTopInfoViewHolder holder) {
            return holder.srsRecognitionValue;
        }

        public static TextView getWritingValue(WordTopInfoViewHolder holder) {
            return holder.srsWritingValue;
        }

        public static ImageView getRecognitionIcon(WordTopInfoViewHolder holder) {
            return holder.srsRecognitionIcon;
        }

        public static ImageView getWritingIcon(WordTopInfoViewHolder holder) {
            return holder.srsWritingIcon;
        }

        public static TextView getJlptValue(WordTopInfoViewHolder holder) {
            return holder.jlptValue;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }

    public WordTopInfoItem(String key, VocabWord word, int recognitionDays, int writingDays, NotesDao database) {
        this.key = key;
        this.word = word;
        this.recognitionDays = recognitionDays;
        this.writingDays = writingDays;
        this.database = database;
        // Set once here so the row cannot be selected in the adapter.
        setSelectable(false);
    }

    @NonNull
    @Override
    public WordTopInfoViewHolder createViewHolder(@NonNull View itemView, FlexibleAdapter adapter) {
        return new WordTopInfoViewHolder(itemView, (AdapterCallback) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_detailed_word_top_info;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof WordTopInfoItem) {
            WordTopInfoItem compObj = (WordTopInfoItem) obj;
            return key.equals(compObj.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, @NonNull RecyclerView.ViewHolder vh, int position, @NonNull List payloads) {
        bindData(adapter, (WordTopInfoViewHolder) vh, position, payloads);
    }

    public void bindData(FlexibleAdapter adapter, WordTopInfoViewHolder holder, int position, @NonNull List payloads) {
        String kanji;
        String hiragana;
        String romaji;
        String nature;
        String comment;
        int jlpt_level = -1;
        String display_language;
        Context context = holder.itemView.getContext();

        //load entry info
        display_language = AppPreferences.getLanguage(context);
        word.getMeaningText(display_language,0,false);
        romaji = word.getRomaji();
        hiragana = word.getKana();
        kanji = word.getKanji();
        // Parts of speech are joined with ", " into one string, which is then tested by length
        // below.
        nature = word.getLocalizedNaturesJoined(context,2,", ");
        comment = word.getMeaning(display_language);
        jlpt_level = word.getJlptLevel();

        //rich kanji ?
        Spanner kanji_span = new Spanner();
        // Rich mode builds the spanner from the word and adds furigana only when richKanjiFurigana
        // is 1; any other showRichKanji value shows the plain kanji.
        if (DisplaySettings.showRichKanji == 1) {
            boolean show_furigana = (DisplaySettings.richKanjiFurigana == 1);
            kanji_span = getWord().buildSpanner(context, show_furigana);
        } else { //no rich (default kanji span)
            kanji_span = kanji_span.append(kanji);
        }
        getKanjiText(holder).setText(kanji_span);

        //kanas & romaji (if enabled)
        Spanner kana_romaji_span = new Spanner();
        // Kana is added only when it differs from the kanji and showKana is 1, so a word written
        // only in kana is not shown twice.
        if (!hiragana.equals(kanji)) {
            if (DisplaySettings.showKana == 1) {
                //kanas
                kana_romaji_span = kana_romaji_span.append(hiragana);
            }
        }
        //romaji
        if (DisplaySettings.showRomaji == 1) {
            // The newline goes in only after kana, so romaji alone starts the first line; it is
            // upper-cased, grey, at 70% size with a leading space, for example kana then "\n
            // TABERU".
            if (kana_romaji_span.length() > 0) {
                kana_romaji_span = kana_romaji_span.append("\n");
            }
            kana_romaji_span = kana_romaji_span.append(" " + romaji.toUpperCase(), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_grey)), Spans.scaleSize(0.7f));
        }
        // With neither part present the text is cleared and the view removed from layout, so a
        // recycled holder shows no stale reading.
        if (kana_romaji_span.length() > 0) {
            getReadingText(holder).setText(kana_romaji_span);
            getReadingText(holder).setVisibility(View.VISIBLE);
        } else {
            getReadingText(holder).setText("");
            getReadingText(holder).setVisibility(View.GONE);
        }
        //meanings
        getMeaningText(holder).setText(getWord().getMeaningText(display_language,-1,false));
        // The test is length greater than 1, so a single-character string is hidden the same way
        // as an empty one.
        if (nature.length() > 1) {
            getPosText(holder).setText(nature);
            getPosText(holder).setVisibility(View.VISIBLE);
        } else {
            getPosText(holder).setVisibility(View.GONE);
            getPosText(holder).setText("");
        }
        //comment
        if (comment.length() > 1) {
            getCommentText(holder).setText(comment);
            getCommentText(holder).setVisibility(View.VISIBLE);
        } else {
            getCommentText(holder).setVisibility(View.GONE);
            getCommentText(holder).setText("");
        }

        //recognition srs days
        if (recognitionDays == -1) {
            getRecognitionValue(holder).setText("‒");
        } else if (recognitionDays == 0) {
            String txt = context.getString(R.string.today);
            if (txt.length() > 5) { //compact text
                txt = "0 " + context.getString(R.string.day);
            }
            getRecognitionValue(holder).setText(txt);
        } else if (recognitionDays == 1) {
            getRecognitionValue(holder).setText("1 " + context.getString(R.string.day));
        } else {
            getRecognitionValue(holder).setText(context.getString(R.string.days, String.valueOf(recognitionDays)));
        }

        //writing srs days
        if (writingDays == -1) {
            getWritingValue(holder).setText("‒");
        } else if (writingDays == 0) {
            String txt = context.getString(R.string.today);
            if (txt.length() > 5) { //compact text
                txt = "0 " + context.getString(R.string.day);
            }
            getWritingValue(holder).setText(txt);
        } else if (writingDays == 1) {
            getWritingValue(holder).setText("1 " + context.getString(R.string.day));
        } else {
            getWritingValue(holder).setText(context.getString(R.string.days, String.valueOf(writingDays)));
        }

        //srs color
        getRecognitionValue(holder).setTextColor(ContextCompat.getColor(context, getColorForDays(recognitionDays)));
        getRecognitionIcon(holder).setColorFilter(ContextCompat.getColor(context, getColorForDays(recognitionDays)));

        getWritingValue(holder).setTextColor(ContextCompat.getColor(context, getColorForDays(writingDays)));
        getWritingIcon(holder).setColorFilter(ContextCompat.getColor(context, getColorForDays(writingDays)));

        //jlpt
        Spanner jlpt_span = new Spanner();
        // Levels 1 to 5 show as "N" plus the level in the JlptSpanner colour; any other value,
        // such as -1, shows a dash in medium black.
        if (jlpt_level >= 1 && jlpt_level <= 5) {
            jlpt_span = jlpt_span.append("N" + jlpt_level, Spans.foreground(JlptSpanner.getJlptColor(context, jlpt_level)));
        } else {
            jlpt_span.append("-", Spans.foreground(ContextCompat.getColor(context, R.color.ja_medium_black)));
        }
        getJlptValue(holder).setText(jlpt_span);

        //frequency
        int arrow = getArrowIcon(getWord().getLevel());
        // A zero resource means no arrow, and the icon is cleared explicitly so a recycled holder
        // loses its old arrow.
        if (arrow == 0) {
            getFrequencyValue(holder).setIcon(null);
        } else {
            getFrequencyValue(holder).setIconResource(arrow);
        }

        //personal note
        getPersonalNoteValue(holder).setText(R.string.tap_to_enter_personal_note);
        getPersonalNoteValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey)); //default grey text
        if (database != null) {
            String note;
            Cursor c = null;
            try {
                // The note is looked up by the word's row id; the finally block closes the cursor
                // even when building the StudyRecord throws.
                c = database.getNote2(getWord().getRowId(), "vocabulaire");
                if (c != null && c.getCount() > 0) {
                    StudyRecord record = new StudyRecord(c);
                    note = record.getNote();
                    // A note made only of whitespace counts as empty and leaves the placeholder in
                    // place.
                    if (note.trim().length() > 0) { //not empty
                        getPersonalNoteValue(holder).setText(record.getNote());
                        getPersonalNoteValue(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_black)); //black text
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        //audio button
        getAudioButton(holder).setTag(word.getRowId());

    }

    /**
     * Bands: 0 to 3 red, 4 to 10 orange, above 10 green, and any negative value (such as the -1
     * no-value case) dark blue; for example 4 gives orange and 11 gives green.
     */
    private int getColorForDays(int daysValue) {
        int color_id;
        if (daysValue >= 0 && daysValue <= 3) { //lower or equal to 3 => red
            color_id = R.color.ja_red;
        } else if (daysValue >= 4 && daysValue <= 10) { //4 to 10 days => orange
            color_id = R.color.ja_orange;
        } else if (daysValue > 10) { //more = green
            color_id = R.color.ja_green;
        } else {
            color_id = R.color.ja_dark_blue;
        }
        return color_id;
    }

    /**
     * Maps 1 to up, 2 to up-right, 3 and 4 to right, 5 to down-right and 6 to down; any other
     * value returns 0, which bindData treats as no icon. The starting value is overwritten in
     * every branch.
     */
    private int getArrowIcon(int value) {
        int drawable_value = R.drawable.ic_arrow_right;
        switch (value) {
            case 1:
                drawable_value = R.drawable.ic_arrow_up;
                break;
            case 2:
                drawable_value = R.drawable.ic_arrow_up_right;
                break;
            case 3:
            case 4:
                drawable_value = R.drawable.ic_arrow_right;
                break;
            case 5:
                drawable_value = R.drawable.ic_arrow_down_right;
                break;
            case 6:
                drawable_value = R.drawable.ic_arrow_down;
                break;
            default: //0 and other = no icon
                drawable_value = 0;
                break;
        }
        return drawable_value;
    }

    /**
     * Used by bindData for the rich kanji, the meanings, the frequency level and the note's row
     * id.
     */
    public VocabWord getWord() {
        return word;
    }
}
