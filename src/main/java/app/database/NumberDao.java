/*
 * Reads the numbers table and keeps per-number favorite flags and right/wrong counters. open()
 * fills db from the shared DatabaseHelper and must be called before any other method;
 * resetDatabase() calls the helper's closeDatabase2. The list queries sort by valeur and return
 * cursors already moved to the first row. incrementRight and incrementWrong take a batch of ids
 * and update them all with a single statement.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Data access object for "numbers" table.
 */
public class NumberDao {

    public final Context context;
    public SQLiteDatabase db;

    public NumberDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllNumbers() {
        Cursor c;
        c = db.query("numbers", null, null, null, null, null, "valeur ASC");
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get all numbers in the requested group.<br/>
     */
    public Cursor getNumbersByGroup(int groupId) {
        Cursor cursor;
        // Puts groupId into the clause as a quoted literal, so group 3 gives groupe="3".
        cursor = db.query(true, "numbers", null, "groupe=\"" + groupId + "\"", null, null, null, "valeur ASC", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getNumberById(long id) {
        Cursor cursor;
        cursor = db.query(true, "numbers", null, "_id=" + id, null, null, null, "_id", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Search for numbers matching the given string.<br/>
     *
     * @param search String to search for. Matches the value exactly or the start of the romaji.
     * @return Cursor with answers from database
     */
    public Cursor searchNumbers(String search) {

        // valeur must equal the whole search, while romaji only has to start with it. For example,
        // "ni" matches any romaji that begins with ni, and "5" matches the row whose valeur is 5.
        String selection = "valeur = ? OR romaji LIKE ?";
        String[] selectionArgs = {String.valueOf(search), search + "%"};

        Cursor cursor;
        cursor = db.query(true, "numbers", null, selection, selectionArgs, null, null, "valeur", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getFavoriteNumbers() {

        String selection = "favorite= 1";

        Cursor cursor;
        // Only rows whose favorite column equals exactly 1 are returned, sorted by valeur.
        cursor = db.query(true, "numbers", null, selection, null, null, null, "valeur ASC", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /*
     * Return only numbers with some statistics
     */
    public Cursor getNumbersWithStats() {
        String columns[] = {"_id", "right", "wrong"};
        String selection = "right > 0 OR wrong > 0";

        Cursor cursor;
        // Returns only the id and the two counters for rows with at least one answer. Grouping by
        // _id together with DISTINCT keeps one row per id, and no ORDER BY is given.
        cursor = db.query(true, "numbers", columns, selection, null, "_id", null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public NumberDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();

        return this;
    }

    public void setFavorite(int favoriteInt, Long id) {
        // The id is concatenated; a null Long becomes "_id = null", which matches no row.
        String sql = "UPDATE numbers SET favorite = " + favoriteInt + " WHERE _id = " + id;
        db.execSQL(sql);
    }

    public void incrementRight(ArrayList ids) {
        // The early return is needed: with an empty list, the substring call below would cut 4
        // characters from an empty string and throw.
        if (ids.size() <= 0) return;
        //update some values
        String sql_where = "";
        for (int i = 0; i < ids.size(); i++) {
            sql_where += "_id = " + ids.get(i) + " OR ";
        }
        // For example, ids [3, 7] build "_id = 3 OR _id = 7 OR ", and cutting the final " OR "
        // leaves "_id = 3 OR _id = 7". An id listed twice still adds only 1, because UPDATE
        // touches each row once.
        sql_where = sql_where.substring(0, sql_where.length() - 4); // remove last OR
        String sql = "UPDATE numbers SET right = right+ 1 WHERE " + sql_where;
        db.execSQL(sql);
    }

    public void incrementWrong(ArrayList ids) {
        if (ids.size() <= 0) return;
        //update some values
        String sql_where = "";
        for (int i = 0; i < ids.size(); i++) {
            sql_where += "_id = " + ids.get(i) + " OR ";
        }
        // Same trimming as incrementRight, applied to the wrong counter.
        sql_where = sql_where.substring(0, sql_where.length() - 4); // remove last OR
        String sql = "UPDATE numbers SET wrong = wrong+ 1 WHERE " + sql_where;
        db.execSQL(sql);
    }
}
