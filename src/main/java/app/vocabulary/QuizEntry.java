/*
 * Builds a quiz entry from a cursor row: the word, two counts, an optional sample vocabulary id
 * and an accessibility flag, plus a passed flag that is set later.
 */
package app.vocabulary;

import android.database.Cursor;

public class QuizEntry {
    public Word word;
    public int wordCount, imageCount;
    public long sampleVocabularyId;
    public boolean accessible, passed;

    public QuizEntry(Cursor cursor) {
        word = new Word(cursor);
        wordCount = cursor.getInt(cursor.getColumnIndexOrThrow("quiz_word_count"));
        imageCount = cursor.getInt(cursor.getColumnIndexOrThrow("quiz_image_count"));
        // Both optional columns are found with getColumnIndex. A missing sample column gives 0,
        // and a missing accessible column counts as accessible.
        int sampleColumnIndex = cursor.getColumnIndex("quiz_sample_vocabulary_id");
        sampleVocabularyId = sampleColumnIndex < 0 ? 0L : cursor.getLong(sampleColumnIndex);
        int accessibleColumnIndex = cursor.getColumnIndex("quiz_accessible");
        accessible = accessibleColumnIndex < 0 || cursor.getInt(accessibleColumnIndex) == 1;
    }

    public Word getWord() {
        return word;
    }

    public int getImageCount() {
        return imageCount;
    }

    public long getSampleVocabularyId() {
        return sampleVocabularyId;
    }

    public int getWordCount() {
        return wordCount;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * An inaccessible entry never counts as passed, e.g. setPassed(true) leaves passed false when
     * accessible is false.
     */
    public void setPassed(boolean passed) {
        this.passed = passed && accessible;
    }
}
