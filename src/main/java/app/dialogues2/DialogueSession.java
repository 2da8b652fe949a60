/*
 * Holds one recorded dialogue session read from a database cursor, and offers a static mapping
 * from points scored to a level from 0 to 3.
 */
package app.dialogues2;

import android.database.Cursor;

public class DialogueSession {

    public Long id;
    public long dialogueId, totalTime;
    public int totalWords;
    public float wordsPerMin;
    public String dateInsert, hash;

    /**
     * Reads the row at the cursor's current position; getColumnIndexOrThrow throws if a listed
     * column is missing.
     */
    public DialogueSession(Cursor cursor) {

        //load session values from given data..
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.dialogueId = cursor.getLong(cursor.getColumnIndexOrThrow("dialogueId"));
        this.totalTime = cursor.getLong(cursor.getColumnIndexOrThrow("total_time"));
        this.totalWords = cursor.getInt(cursor.getColumnIndexOrThrow("total_words"));
        this.wordsPerMin = cursor.getFloat(cursor.getColumnIndexOrThrow("words_per_min"));
        this.dateInsert = cursor.getString(cursor.getColumnIndexOrThrow("date_insert"));
        this.hash = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
    }

    /**
     * Turns points into a percentage and places it at the 80, 60 and 35 thresholds: 7 of 10 gives
     * 70 and level 2, while 3 of 10 gives 30 and level 0. A non-positive total returns 0 before
     * the division, so a zero total never yields infinity or NaN.
     */
    public static int getScoreLevel(float points, float totalPossible) {

        //exception
        if (totalPossible <= 0.0) {
            return 0;
        }

        //calculation
        float score = ((points / totalPossible) * 100);

        if (score >= 80.0) {
            return 3;
        } else if (score >= 60.0) {
            return 2;
        } else if (score >= 35.0) {
            return 1;
        }

        return 0; //default behaviour: return lowest score
    }

    public String getDateInsert() {
        return this.dateInsert;
    }

    public long getDialogueId() {
        return this.dialogueId;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public float getWordsPerMin() {
        return this.wordsPerMin;
    }
}
