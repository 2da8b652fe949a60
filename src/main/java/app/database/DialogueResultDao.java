/*
 * Stores and reads timed challenge results in dialogues_challenge_results. insertResult() records
 * one run's time, word count and words per minute with a timestamp. setResultHash() later fills
 * the hash column of that row, and getResultsWithHash() lists the rows where it was filled. open()
 * fills db from the shared DatabaseHelper and must be called before any other method;
 * resetDatabase() calls the helper's closeDatabase2.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data access object for "dialogues_challenge_results" table.
 */
public class DialogueResultDao {

    public final Context context;
    public SQLiteDatabase db;

    public DialogueResultDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public int deleteResultsByDialogue(long idDialogue) {
        // Deletes every result of one dialogue and returns how many rows went, which is 0 if it
        // had none.
        return db.delete("dialogues_challenge_results", "dialogueId = ?", new String[]{String.valueOf(idDialogue)});
    }

    public Cursor getResultsByDialogue(long idDialogue, int limit, String orderby, Cursor cursor) {
        // Closes the caller's previous cursor before replacing it, so a screen can pass its old
        // cursor back in and still end up with only one open.
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }

        // The int limit becomes the LIMIT text; for example 10 keeps at most ten rows in orderby
        // order, and 0 returns none.
        String querylimit = String.valueOf(limit);
        cursor = db.query(
                "dialogues_challenge_results",
                null, // columns: all
                "dialogueId=?",
                new String[]{String.valueOf(idDialogue)},
                null,
                null,
                orderby,
                querylimit
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getResultById(long idResult, Cursor cursor) {
        // Closes the old cursor just as getResultsByDialogue does. The query below has no ORDER
        // BY, because the id matches at most one row.
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }

        cursor = db.query(
                "dialogues_challenge_results",
                null, // columns: all
                "_id = ?",
                new String[]{String.valueOf(idResult)},
                null,
                null,
                null
        );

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
        // A row whose hash is NULL fails the <> comparison and is left out as well. Rows come back
        // in _id order.
        c = db.query(true, "dialogues_challenge_results", null, "hash<> \"\"", null, null, null, "_id", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long insertResult(long dialogueId, long totalTime, int totalNbWords, float wordsPerMinute) {
        //insert result
        // put values
        ContentValues values = new ContentValues();
        values.put("dialogueId", dialogueId);
        values.put("total_time", totalTime);
        values.put("total_words", totalNbWords);
        values.put("words_per_min", wordsPerMinute);

        // Locale.US keeps the digits of the stored text ASCII whatever the device locale is. The
        // time comes from the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String currentDate = dateFormat.format(new Date());
        values.put("date_insert", currentDate);

        // Inserting Row
        long row_id = db.insert("dialogues_challenge_results", null, values);


        //return inserted row id
        return row_id;
    }

    public DialogueResultDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }


    public void setResultHash(long rowid, String hash) {
        String query = "UPDATE dialogues_challenge_results SET hash = ? WHERE _id = ?";
        // Both values are bound as arguments. An id that matches no row changes nothing, and no
        // count is returned.
        db.execSQL(query, new Object[]{hash, rowid});
    }

}
