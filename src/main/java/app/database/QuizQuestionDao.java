/*
 * Reads quiz questions for one lesson from lessons_quiz_questions, and can blank their _trad
 * columns. open() fills db from the shared DatabaseHelper and must come before
 * getQuestionsByLesson(). reset() opens the database itself, clears the question and all six
 * choice _trad columns, and then calls the helper's closeDatabase2. The latest question cursor is
 * also kept in lastCursor.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;

/**
 * Data access object for "lessons_quiz_questions" table.
 */
public class QuizQuestionDao implements Resettable {

    public final Context context;
    public SQLiteDatabase db;
    /**
     * Holds the cursor returned by the last getQuestionsByLesson call. Each call replaces it
     * without closing the previous one.
     */
    public Cursor lastCursor;


    public QuizQuestionDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // open() runs first so that the seven UPDATE statements have a database.
        open();

        // remove all traductions of quiz questions
        db.execSQL("UPDATE lessons_quiz_questions SET question_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_1_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_2_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_3_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_4_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_5_trad = ''");
        db.execSQL("UPDATE lessons_quiz_questions SET choix_6_trad = ''");

        resetDatabase();
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    // ----------------------------------------------------------------

    /**
     * Get quiz questions for the requested lesson
     */
    public Cursor getQuestionsByLesson(Long idLesson) {

        // initialize query params
        String table = "lessons_quiz_questions";
        String[] columns = null;
        // A null Long gives "leconId = null", which matches no row, so the cursor comes back
        // empty.
        String where = "leconId = " + idLesson;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // With no ORDER BY and DISTINCT off, SQL fixes no row order; callers must not depend on
        // one.
        String orderBy = null;
        String limit = null;
        boolean distinct = false;

        Cursor cursor;
        cursor = db.query(
                distinct,
                table,
                columns,
                where,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit
        );

        // The same object is stored in lastCursor and also returned, so the field and the caller
        // share one cursor.
        lastCursor = cursor;

        if (lastCursor != null) {
            lastCursor.moveToFirst();

        }

        return lastCursor;
    }


    public QuizQuestionDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

}
