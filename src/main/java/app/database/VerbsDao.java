/*
 * Reads the verbes table and sets each verb's favorite flag. open() fills db from the shared
 * DatabaseHelper and must come before any query or update; resetDatabase() calls the helper's
 * closeDatabase2. The search picks its meaning column from the AppPreferences language. Each query
 * returns a cursor already moved to its first row.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;

/**
 * Data access object for "verbes" table.
 */
public class VerbsDao {

    public final Context context;
    public SQLiteDatabase db;

    public VerbsDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllVerbs(Cursor cursor) {
        Cursor c;
        // Returns every verb, sorted by romaji.
        c = db.query("verbes", null, null, null, null, null, "romaji ASC");

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getVerbById(long id) {
        Cursor c;
        // The long id is concatenated as a number, so the cursor holds at most that verb.
        c = db.query(true, "verbes", null, "_id=" + id, null, null, null, "_id", null);

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * Search for verbs matching the given string.<br/>
     *
     * @param search String to search for. Is matched with LIKE anywhere in kanji, kana, meaning or romaji.
     */
    public Cursor searchVerbs(String search) {
        // replace double quotes by single quote
        search = search.replaceAll("\"", "'");
        // meaning column depends on the language
        String column_name;
        // Only "fr" uses sens_fr. English and every other language search and sort on sens_en.
        if (AppPreferences.getLanguage(context).equals("fr")) {
            column_name = "sens_fr";
        } else {
            column_name = "sens_en";
        }
        String selection = "kanji LIKE ? OR kana LIKE ? OR " + column_name + " LIKE ? OR romaji LIKE ?";
        // For example, "taberu" becomes %taberu% and is bound four times, matching it anywhere in
        // kanji, kana, the meaning or romaji.
        String pattern = "%" + search + "%";

        // initialize query params
        String table = "verbes";
        String[] columns = null;
        String[] selectionArgs = {pattern, pattern, pattern, pattern};
        String groupBy = null;
        String having = null;
        // Verbs with the same romaji are then ordered by the meaning column chosen above.
        String orderBy = "romaji ASC, " + column_name + " ASC";
        String limit = null;
        boolean distinct = true;

        Cursor c;
        c = db.query(
                distinct,
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit
        );

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getFavoriteVerbs() {
        // result is not used
        AppPreferences.getLanguage(context).equals("fr");

        // initialize query params
        String table = "verbes";
        String[] columns = null;
        // Only rows whose favorite column equals exactly 1 are returned, sorted by kana rather
        // than romaji.
        String where = "favorite= 1";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "kana ASC";
        String limit = null;
        boolean distinct = true;

        // execute query
        Cursor cursor = db.query(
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

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public VerbsDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void setFavorite(int favoriteInt, Long id) {
        // The id is concatenated; a null Long gives "_id = null", which matches no row.
        String sql = "UPDATE verbes SET favorite = " + favoriteInt + " WHERE _id = " + id;
        db.execSQL(sql);
    }

}
