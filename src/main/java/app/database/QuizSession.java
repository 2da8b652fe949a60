/*
 * Stores finished quiz sessions in counter_quiz_session_results and reads back those that carry a
 * hash. It uses a handle from the shared DatabaseHelper that open() sets and close() hands back.
 * insertSession returns the new row id, which updateHash later takes to set that row's hash.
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

public final class QuizSession {

    public final Context context;
    public SQLiteDatabase database;

    public QuizSession(final Context context) {
        this.context = context;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public QuizSession open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    /**
     * Returns distinct session rows whose hash differs from the empty value, in _id order, with
     * the cursor on the first row. The caller closes it.
     */
    public Cursor getHashedSessions() {
        Cursor cursor = database.query(
                true,
                "counter_quiz_session_results",
                null,
                "hash<> \"\"",
                null,
                null,
                null,
                "_id",
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertSession(String quizType,
                       int answerMode,
                       int right,
                       int wrong,
                       int total,
                       String selectedCounterIds,
                       long totalAnsweringTimeMs,
                       String hash) {
        // Formats with Locale.US and the pattern yyyy-MM-dd HH:mm:ss, so the digits stay ASCII
        // whatever the device locale is. The time is the device's local time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date today = new Date();

        ContentValues values = new ContentValues();
        values.put("quiz_type", quizType);
        values.put("answer_mode", answerMode);
        values.put("right", right);
        values.put("wrong", wrong);
        values.put("total", total);
        values.put("selected_counter_ids", selectedCounterIds);
        values.put("total_answering_time_ms", totalAnsweringTimeMs);
        values.put("date_insert", df.format(today));
        // The hash argument goes into the sync_tag column. Only updateHash writes the hash column.
        values.put("sync_tag", hash);
        // Returns the new row id, or -1 when the insert fails, which is how SQLiteDatabase.insert
        // reports failure.
        return database.insert("counter_quiz_session_results", null, values);
    }

    /**
     * Sets the hash of the row with this id. An unknown id changes nothing.
     */
    public void updateHash(long id, String hash) {
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        database.update(
                "counter_quiz_session_results",
                values,
                "_id=?",
                new String[]{String.valueOf(id)});
    }
}
