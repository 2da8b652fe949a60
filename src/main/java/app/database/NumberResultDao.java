/*
 * Writes and reads the quiz results kept in numbers_results. insertResult() stores one quiz's
 * scores, settings and question/answer text along with a timestamp, and returns the new row id.
 * setResultHash() later fills that row's hash, and getResultsWithHash() lists the rows where it
 * was filled. open() must run before any other call, because every method uses db, which only
 * open() sets.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data access object for "numbers_results" table.
 */
public class NumberResultDao {

    public final Context context;
    public SQLiteDatabase db;

    public NumberResultDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getResultById(long id) {
        Cursor cursor;
        // The long id is concatenated as a number, so the cursor holds at most the row with that
        // id.
        cursor = db.query(true, "numbers_results", null, "_id=" + id, null, null, null, "_id", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Get cursor on results that have a hash.
     */
    public Cursor getResultsWithHash() {
        Cursor c;
        // Rows with a NULL hash fail the <> comparison and are left out too. Results come in _id
        // order.
        c = db.query(true, "numbers_results", null, "hash<> \"\"", null, null, null, "_id", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long insertResult(int rightAnswers, int wrongAnswers, int total, int source_book, int dest_book, int answering_mode, int difficulty, String questions_answers) {
        //insert result
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        // put values
        ContentValues values = new ContentValues();
        values.put("right", rightAnswers);
        values.put("wrong", wrongAnswers);
        values.put("total", total);
        values.put("source", source_book);
        values.put("destination", dest_book);
        values.put("answering_mode", answering_mode);
        values.put("difficulty", difficulty);
        // questions_answers is stored as given, without any parsing.
        values.put("questions_answers", questions_answers);
        values.put("date_insert", dateFormat.format(date));

        // Inserting Row
        long row_id;
        // Returns -1 if the insert fails; callers need a real id before calling setResultHash.
        row_id = db.insert("numbers_results", null, values);

        return row_id;
    }

    public NumberResultDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();

        return this;
    }


    public void setResultHash(long row_id, String hash) {
        String query = "UPDATE numbers_results SET hash = ? WHERE _id = ?";
        // The hash and the id are bound, not concatenated. An id that matches no row changes
        // nothing.
        db.execSQL(query, new Object[]{hash, row_id});
    }
}
