/*
 * Wraps one row that joins a counter usage with its vocabulary word, and picks the label, meaning
 * text and note to show for the user's language.
 */
package app.vocabulary;

import android.content.Context;
import android.database.Cursor;

import app.dictionary.VocabWord;
import app.prefs.AppPreferences;

public class Usage {
    public long id, vocabularyId, counterId;
    public boolean primary, quizEnabled;
    public int ambiguityLevel, priority, difficulty;
    public String imageAsset, noteEn, noteFr;
    public VocabWord word;

    /**
     * Usage columns carry a "usage_" prefix; the same cursor row is then handed to VocabWord,
     * which reads the word's own columns. The flags are true only when the stored value is 1, and
     * any missing usage column throws IllegalArgumentException.
     */
    public Usage(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("usage_id"));
        this.vocabularyId = cursor.getLong(cursor.getColumnIndexOrThrow("usage_vocabulary_id"));
        this.counterId = cursor.getLong(cursor.getColumnIndexOrThrow("usage_counter_id"));
        this.primary = cursor.getInt(cursor.getColumnIndexOrThrow("usage_is_primary")) == 1;
        this.quizEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("usage_quiz_enabled")) == 1;
        this.ambiguityLevel = cursor.getInt(cursor.getColumnIndexOrThrow("usage_ambiguity_level"));
        this.priority = cursor.getInt(cursor.getColumnIndexOrThrow("usage_priority"));
        this.difficulty = cursor.getInt(cursor.getColumnIndexOrThrow("usage_difficulty"));
        this.imageAsset = cursor.getString(cursor.getColumnIndexOrThrow("usage_image_asset"));
        this.noteEn = cursor.getString(cursor.getColumnIndexOrThrow("usage_note_en"));
        this.noteFr = cursor.getString(cursor.getColumnIndexOrThrow("usage_note_fr"));
        this.word = new VocabWord(cursor);
    }

    public long getCounterId() {
        return counterId;
    }

    /**
     * Prefers kanji; a null or empty kanji falls back to kana, e.g. a word whose kanji is "" shows
     * its kana.
     */
    public String getWordLabel() {
        if ((word.getKanji() != null) && (word.getKanji().length() > 0)) return word.getKanji();
        return word.getKana();
    }
    public long getId() {
        return id;
    }

    /**
     * Passes the stored language, together with the fixed arguments 1 and true, to the word's
     * meaning lookup.
     */
    public String getLocalizedText(Context context) {
        return word.getMeaningText(AppPreferences.getLanguage(context), 1, true);
    }

    public String getLocalizedNote(Context context) {
        if ("fr".equals(AppPreferences.getLanguage(context))) {
            // For French, a null or empty French note falls back to English.
            // Other languages always get noteEn, even when it is empty.
            return (noteFr != null && noteFr.length() > 0) ? noteFr : noteEn;
        }
        return noteEn;
    }

    public long getVocabularyId() {
        return vocabularyId;
    }

    public VocabWord getWord() {
        return word;
    }
}
