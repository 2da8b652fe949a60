/*
 * Fetches the quiz questions for one situation and difficulty level through the DatabaseHelper
 * handle that open() sets.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SituationQuestionDao {

    public final Context context;
    public SQLiteDatabase database;

    public SituationQuestionDao(Context ctx){
        context = ctx;
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * The incoming cursor is replaced and never read. The situation id is concatenated while the
     * level is a bound argument, and no ORDER BY is given.
     */
    public Cursor queryQuestions(Cursor c, Long situationId, String difficulty) {
        c = database.query("situations_quiz_questions", null, "situationId = " + situationId + " AND niveau = ?",
                new String[]{String.valueOf(difficulty)}, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public SituationQuestionDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
