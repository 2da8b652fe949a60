/*
 * Holds one row of per-kana review data read from a database cursor. The row gives a repetition
 * count, ease factor, last answer quality, correct and incorrect totals with a stored percentage,
 * interval, last repetition as text and a sync flag. Values are only copied, nothing here
 * recalculates any of them, and getters cover only some fields.
 */
package app.kana;

import android.database.Cursor;

public class RepetitionCard {

    public long rowId;
    public long kanaId;
    public int competence;
    public int repetitions;
    public float easeFactor;
    public int answerQuality;
    public int totalCorrect;
    public int totalIncorrect;
    public float percentCorrect;
    public int interval;
    public String lastRepetition;
    public int synced;

    /**
     * Reads the row the cursor is positioned on; each named column must be in the query or
     * getColumnIndexOrThrow throws. The percentage is read as stored, not derived from the two
     * totals.
     */
    public RepetitionCard(Cursor cursor) {

        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.kanaId = cursor.getLong(cursor.getColumnIndexOrThrow("kanaId"));
        this.competence = cursor.getInt(cursor.getColumnIndexOrThrow("competence"));
        this.repetitions = cursor.getInt(cursor.getColumnIndexOrThrow("repetitions"));
        this.easeFactor = cursor.getFloat(cursor.getColumnIndexOrThrow("facteur_facilite"));
        this.answerQuality = cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse"));
        this.totalCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("total_justes"));
        this.totalIncorrect = cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"));
        this.percentCorrect = cursor.getFloat(cursor.getColumnIndexOrThrow("pourcentage_justes"));
        this.interval = cursor.getInt(cursor.getColumnIndexOrThrow("intervalle"));
        this.lastRepetition = cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"));
        // Kept as an int, not turned into a boolean.
        this.synced = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));

    }

    public float getEaseFactor() {
        return easeFactor;
    }

    public int getInterval() {
        return interval;
    }

    public long getKanaId() {
        return kanaId;
    }

    public int getAnswerQuality() {
        return answerQuality;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public int getTotalIncorrect() {
        return totalIncorrect;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    public long getRowId() {
        return rowId;
    }
}
