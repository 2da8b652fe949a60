/*
 * Holds a snapshot of one review-progress row for a kanji, read from a database cursor. The row
 * carries repetitions, easiness, last answer quality, correct and wrong totals, percentage
 * correct, interval, last review and a synchro value. Getters only expose the fields, and nothing
 * here recomputes them.
 */
package app.kanji2;

import android.database.Cursor;

public class KanjiProgress
{

    public int answerQuality;
    public float easiness;
    public float percentCorrect;
    public int interval;
    public String lastReview;
    public int totalWrong;
    public int totalCorrect;
    public int synchro;
    public long id;
    public int competence;

    public float getEasiness()
    {
        return easiness;
    }

    public int getInterval()
    {
        return interval;
    }

    public long getKanjiId()
    {
        return kanjiId;
    }

    public int repetitions;
    public long kanjiId;

    /**
     * Maps French-named columns to fields, such as "facteur_facilite" to easiness, "intervalle" to
     * interval and "derniere_repetition" to lastReview. The column is "kanjiId" in camel case,
     * unlike the snake_case columns of the other row classes. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public KanjiProgress(Cursor cursor)
    {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        kanjiId = cursor.getLong(cursor.getColumnIndexOrThrow("kanjiId"));
        competence = cursor.getInt(cursor.getColumnIndexOrThrow("competence"));
        repetitions = cursor.getInt(cursor.getColumnIndexOrThrow("repetitions"));
        easiness = cursor.getFloat(cursor.getColumnIndexOrThrow("facteur_facilite"));
        answerQuality = cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse"));
        totalCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("total_justes"));
        totalWrong = cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"));
        percentCorrect = cursor.getFloat(cursor.getColumnIndexOrThrow("pourcentage_justes"));
        interval = cursor.getInt(cursor.getColumnIndexOrThrow("intervalle"));
        // Kept as the stored text, with no date parsing, and getString yields null for a NULL
        // column.
        lastReview = cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"));
        synchro = cursor.getInt(cursor.getColumnIndexOrThrow("synchro"));
    }

    public int getAnswerQuality()
    {
        return answerQuality;
    }

    public int getRepetitions()
    {
        return repetitions;
    }

    public int getTotalWrong()
    {
        return totalWrong;
    }

    public int getTotalCorrect()
    {
        return totalCorrect;
    }

    public long getId()
    {
        return id;
    }
}
