/*
 * Copies one row of radical review-tracking data into public fields: competence, repetition count,
 * easiness factor, last answer quality, correct and wrong totals, correct percentage, interval,
 * last repetition text and a sync flag. The column names are the stored ones, so facteur_facilite
 * feeds easinessFactor, intervalle feeds interval, and so on. RadicalSet builds one per cursor row
 * to collect radicalId.
 */
package app.kanji;

import android.database.Cursor;

public class RadicalProgress {

    public long rowId, radicalId;
    public int  competence, repetitions,answerQuality,correctCount,wrongCount,interval;
    public float easinessFactor,correctPercentage;
    public int synced;
    public String lastRepetition;

    /**
     * Reads only the cursor's current row; a query that omits any of these twelve columns makes
     * getColumnIndexOrThrow throw.
     */
    public RadicalProgress(Cursor cursor)
    {
        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.radicalId = cursor.getLong(cursor.getColumnIndexOrThrow("radicalId"));
        this.competence = cursor.getInt(cursor.getColumnIndexOrThrow("competence"));
        this.repetitions = cursor.getInt(cursor.getColumnIndexOrThrow("repetitions"));
        this.easinessFactor = cursor.getFloat(cursor.getColumnIndexOrThrow("facteur_facilite"));
        this.answerQuality = cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse"));
        this.correctCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_justes"));
        this.wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"));
        this.correctPercentage = cursor.getFloat(cursor.getColumnIndexOrThrow("pourcentage_justes"));
        this.interval = cursor.getInt(cursor.getColumnIndexOrThrow("intervalle"));
        this.lastRepetition = cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"));
        this.synced = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));
    }

    public float getEasinessFactor() {
        return easinessFactor;
    }

    public int getInterval() {
        return interval;
    }

    public int getAnswerQuality() {
        return answerQuality;
    }

    public long getRadicalId() {
        return radicalId;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public long getRowId(){
        return this.rowId;
    }
}
