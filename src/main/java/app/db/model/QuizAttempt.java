/*
 * Captures one stored quiz attempt from a cursor row: lesson id, passage number, the answers
 * string, points scored against points_max, and the insertion date as text. All are copied without
 * decryption or parsing. Only the lesson id has a getter; the other values are read through the
 * public fields.
 */
package app.db.model;

import android.database.Cursor;

public class QuizAttempt {
    public long recordId;
    public long lessonId;
    public int passage;
    public String answers;
    public int points;
    public int pointsMax;
    public String date;

    public QuizAttempt(Cursor cursor) {
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        lessonId = cursor.getLong(cursor.getColumnIndexOrThrow("leconId"));
        passage = cursor.getInt(cursor.getColumnIndexOrThrow("passage"));
        answers = cursor.getString(cursor.getColumnIndexOrThrow("reponses"));
        points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
        pointsMax = cursor.getInt(cursor.getColumnIndexOrThrow("points_max"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("date_insertion"));
    }

    /**
     * @return the lessonId
     */
    public long getLessonId() {
        return lessonId;
    }
}
