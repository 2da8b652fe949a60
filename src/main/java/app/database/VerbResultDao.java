/*
 * Stores and reads verb drill results in verbs_results. insertResult() stamps a row with the
 * current local time, while insertResultWithDate() takes the date text from the caller.
 * setResultHash() fills a row's hash afterwards. Reads cover the last month, rows that have a
 * hash, or a caller-built filter. open() must be called before any other method, because every
 * method uses db.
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
 * Data access object for "verbs_results" table.
 */
public class VerbResultDao {

    public final Context context;
    public SQLiteDatabase db;

    public VerbResultDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Get cursor on verb results history for the last month
     */
    public Cursor getRecentResults(Cursor cursor) {
        Cursor c;
        // date_insert is text, and SQLite compares text character by character. That only gives
        // the right time order because the stored "yyyy-MM-dd HH:mm:ss" layout matches DATETIME's
        // output.
        c = db.query(true, "verbs_results", null, "date_insert> DATETIME('now','-1 month') ", null, null, null, "_id", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get cursor on verb results that have a hash.
     */
    public Cursor getResultsWithHash() {
        Cursor c;
        // Rows with a NULL hash fail the <> comparison and are excluded. Results come in _id
        // order.
        c = db.query(true, "verbs_results", null, "hash<> \"\"", null, null, null, "_id", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor queryResults(String where, String order, String limit, Cursor cursor) {
        Cursor c;
        // where, order and limit go into the SQL unchanged and nothing is bound, so the caller
        // must supply valid SQL fragments; null for any of them drops that clause.
        c = db.query(true, "verbs_results", null, where, null, null, null, order, limit);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long insertResult(String inflectionCode, int rightAnswers, int wrongAnswers, String wrongAnswersVerbIds, String syncTag) {
        //insert result
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        // put values
        ContentValues values = new ContentValues();
        values.put("inflection_code", inflectionCode);
        values.put("right", rightAnswers);
        values.put("wrong", wrongAnswers);
        values.put("wrong_word_ids", wrongAnswersVerbIds);
        // Uses the same layout as the DATETIME comparison in getRecentResults, so new rows fall
        // inside the one-month window.
        values.put("date_insert", dateFormat.format(date));
        values.put("sync_tag", syncTag);

        // Inserting Row
        long row_id;
        // Returns -1 when the row could not be written.
        row_id = db.insert("verbs_results", null, values);

        return row_id;
    }

    public long insertResultWithDate(String inflectionCode, int rightAnswers, int wrongAnswers, String wrongAnswersVerbIds, String syncTag, String date) {
        //insert result
        // put values
        ContentValues values = new ContentValues();
        values.put("inflection_code", inflectionCode);
        values.put("right", rightAnswers);
        values.put("wrong", wrongAnswers);
        values.put("wrong_word_ids", wrongAnswersVerbIds);
        // The caller's text is stored as is. It must use the "yyyy-MM-dd HH:mm:ss" layout,
        // otherwise the text comparison in getRecentResults misplaces the row.
        values.put("date_insert", date);
        values.put("sync_tag", syncTag);

        // Inserting Row
        long row_id = db.insert("verbs_results", null, values);

        return row_id;
    }

    public VerbResultDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }


    public void setResultHash(long row_id, String hash) {
        String query = "UPDATE verbs_results SET hash = ? WHERE _id = ?";
        // The hash and the id are bound. An id that matches no row leaves the table unchanged.
        db.execSQL(query, new Object[]{hash, row_id});
    }
}
