/*
 * Snapshot of one review-progress row: the constructor copies every column of the cursor's current
 * row into public fields once, and the getters return those values unchanged. The class has no
 * code that writes values back to the database, and fields without a getter are read through the
 * public fields directly.
 */
package app.dictionary;

import android.database.Cursor;

public class ReviewProgress {

    // E-R
    public long recordId;
    public long wordId; // ForeignKey.

    public int competence;
    public int repetitions;
    public float easeFactor;
    public int answerQuality;
    public int correctCount;
    public int wrongCount;
    public float correctPercent;
    public int interval;
    public String lastReview;
    public int synced;

    // Créateur
    public ReviewProgress (final Cursor c) {
        // The cursor must already be positioned on a row, and its projection must include all
        // twelve columns read here, since getColumnIndexOrThrow throws IllegalArgumentException
        // for any missing column name.
        this.recordId = c.getLong (c.getColumnIndexOrThrow ("_id"));
        this.wordId = c.getLong (c.getColumnIndexOrThrow ("motId"));

        this.competence = c.getInt (c.getColumnIndexOrThrow ("competence"));
        this.repetitions = c.getInt (c.getColumnIndexOrThrow ("repetitions"));
        this.easeFactor = c.getFloat (c.getColumnIndexOrThrow ("facteur_facilite"));
        this.answerQuality = c.getInt (c.getColumnIndexOrThrow ("qualite_reponse"));
        this.correctCount = c.getInt (c.getColumnIndexOrThrow ("total_justes"));
        this.wrongCount = c.getInt (c.getColumnIndexOrThrow ("total_faux"));
        this.correctPercent = c.getFloat (c.getColumnIndexOrThrow ("pourcentage_justes"));
        this.interval = c.getInt (c.getColumnIndexOrThrow ("intervalle"));
        // Kept as the raw column text; no date parsing happens here.
        this.lastReview = c.getString (c.getColumnIndexOrThrow ("derniere_repetition"));

        this.synced = c.getInt (c.getColumnIndexOrThrow ("synchro"));
    }

    public float getEaseFactor () {
        return easeFactor;
    }

    public int getInterval () {
        return interval;
    }

    public long getWordId () {
        return wordId;
    }

    public int getAnswerQuality () {
        return answerQuality;
    }

    public int getRepetitions () {
        return repetitions;
    }

    public int getWrongCount () {
        return wrongCount;
    }

    public int getCorrectCount () {
        return correctCount;
    }

    public long getRecordId () {
        return recordId;
    }

}
