/*
 * Maps one quiz progress row from a Cursor into public fields. These are the situation, level,
 * question and correct-answer counts, points against the maximum, and the insertion date kept as a
 * raw string.
 */
package quiz.model;

import android.database.Cursor;

public class SituationProgress {
    public long id;
    public long situationId;
    public String level;
    public int questionCount;
    public int correctCount;
    public int points;
    public int maxPoints;
    public String dateInsert;

    /**
     * Every column must be present, because getColumnIndexOrThrow throws IllegalArgumentException
     * for a missing one.
     */
    public SituationProgress(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.situationId = cursor.getLong(cursor.getColumnIndexOrThrow("situationId"));
        this.level = cursor.getString(cursor.getColumnIndexOrThrow("niveau"));
        this.questionCount = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_quest"));
        this.correctCount = cursor.getInt(cursor.getColumnIndexOrThrow("nbr_rep_justes"));
        this.points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
        this.maxPoints = cursor.getInt(cursor.getColumnIndexOrThrow("max_points"));
        this.dateInsert = cursor.getString(cursor.getColumnIndexOrThrow("date_insert"));
    }

    public String getLevel() {
        return this.level;
    }

    public long getSituationId() {
        return this.situationId;
    }
}
