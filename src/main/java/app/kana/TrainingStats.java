/*
 * Holds one saved training session result read from a database cursor. The result covers list id,
 * total time, correct and incorrect totals, characters per minute, high score and its time, grade,
 * question count, question id text, insert date and a hash. Values are copied as stored; nothing
 * here computes one from another.
 */
package app.kana;

import android.database.Cursor;

public class TrainingStats {

    public Long rowId;
    public String insertDate;
    public long listId;
    public long totalTime;
    public float charsPerMinute;
    public int totalCorrect;
    public int totalIncorrect;
    public int cleared;
    public int grade;
    public int highScore;
    public long highScoreTime;
    public int correctCount;
    public int questionCount;
    public String questionIds;
    public String hash;

    public float getCharsPerMinute() {
        return charsPerMinute;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Each short column name must appear in the query or getColumnIndexOrThrow throws
     * IllegalArgumentException; totalCorrect comes from tcq and totalIncorrect from tcr.
     */
    public TrainingStats(Cursor cursor) {

        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.listId = cursor.getLong(cursor.getColumnIndexOrThrow("lid"));
        this.totalTime = cursor.getLong(cursor.getColumnIndexOrThrow("tt"));
        this.totalCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("tcq"));
        this.totalIncorrect = cursor.getInt(cursor.getColumnIndexOrThrow("tcr"));
        this.charsPerMinute = cursor.getFloat(cursor.getColumnIndexOrThrow("cpm"));
        this.highScore = cursor.getInt(cursor.getColumnIndexOrThrow("hpc"));
        this.highScoreTime = cursor.getLong(cursor.getColumnIndexOrThrow("hpt"));
        this.correctCount = cursor.getInt(cursor.getColumnIndexOrThrow("cc"));
        // cleared stays the raw integer, unlike the flags in AdventureStage, which become
        // booleans.
        this.cleared = cursor.getInt(cursor.getColumnIndexOrThrow("cl"));
        this.grade = cursor.getInt(cursor.getColumnIndexOrThrow("gr"));
        this.questionCount = cursor.getInt(cursor.getColumnIndexOrThrow("nq"));
        this.questionIds = cursor.getString(cursor.getColumnIndexOrThrow("qidt"));
        // The date and the question ids are kept as raw strings; no parsing is done here.
        this.insertDate = cursor.getString(cursor.getColumnIndexOrThrow("date_insert"));
        this.hash = cursor.getString(cursor.getColumnIndexOrThrow("hash"));

    }

    public long getListId() {
        return listId;
    }

    public int getTotalIncorrect() {
        return totalIncorrect;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

}
