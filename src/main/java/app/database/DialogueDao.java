/*
 * Reads and updates the dialogues table: lists in language-dependent order, lookup by id, text
 * search, favorite flags, the last-opened time and the trophy level. open() fills db from the
 * shared DatabaseHelper and must come before any other call. The one exception is reset(), which
 * opens the database, blanks titre_trad and theme_trad in every row, then calls the helper's
 * closeDatabase2. AppPreferences.getLanguage decides which title and theme columns the list,
 * search and favorite queries sort and filter on.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

/**
 * Data access object for "dialogues" table.
 */
public class DialogueDao implements Resettable {

    public final Context context;
    /**
     * Set only by open(); until then it is null and every query or update here fails.
     */
    public SQLiteDatabase db;

    public DialogueDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // open() runs first so the two UPDATE statements have a database to run on.
        open();

        // remove all traductions of dialogues
        db.execSQL("UPDATE dialogues SET titre_trad = ''");
        db.execSQL("UPDATE dialogues SET theme_trad = ''");

        resetDatabase();
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllDialogues(Cursor cursor, String orderby) {
        String lang = AppPreferences.getLanguage(context);

        // order
        String order = (orderby != null) ? orderby + ", " : "";
        if (lang.equals("en")) {
            order += "theme_en ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            order += "theme_fr ASC, titre_fr ASC";
        } else {
            // Languages other than en and fr sort by the _trad columns first. Rows whose _trad
            // values are equal, such as blanked ones, then fall back to the English theme and
            // title order.
            order += "theme_trad ASC, titre_trad ASC, theme_en ASC, titre_en ASC";
        }

        cursor = db.query("dialogues", null, null, null, null, null, order);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getDialogueById(long id) {
        Cursor cursor;

        String table = "dialogues";
        String[] columns = null;
        // Concatenating the long id gives a clause such as _id=7, which matches at most the rows
        // with that id.
        String where = "_id=" + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderby = "_id";
        String limit = null;
        boolean distinct = true;

        cursor = db.query(
                distinct,
                table,
                columns,
                where,
                selectionArgs,
                groupBy,
                having,
                orderby,
                limit
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Search for dialogues matching the given string.<br/>
     *
     * @param search String to search for. Is matched with LIKE anywhere in titles and themes.
     */
    public Cursor searchDialogues(String search) {
        String lang = AppPreferences.getLanguage(context);
        String where;
        String orderby;

        // replace double quotes by single quote
        search = search.replaceAll("\"", "'");

        String pattern = "%" + search + "%";
        String[] args;

        if (lang.equals("en")) {
            where = "titre_en LIKE ? OR theme_en LIKE ?";
            args = new String[]{pattern, pattern};
            orderby = "titre_en ASC";
        } else if (lang.equals("fr")) {
            where = "titre_fr LIKE ? OR theme_fr LIKE ?";
            args = new String[]{pattern, pattern};
            orderby = "titre_fr ASC";
        } else {
            where = "titre_trad LIKE ? OR theme_trad LIKE ? OR titre_en LIKE ? OR theme_en LIKE ?";
            args = new String[]{pattern, pattern, pattern, pattern};
            orderby = "titre_trad ASC, titre_en ASC";
        }

        Cursor cursor;

        cursor = db.query(
                true,
                "dialogues",
                null,
                where,
                args,
                null,
                null,
                orderby,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;

    }


    // ----------------------------------------------------------------

    /**
     * Get all dialogues that have been applied to "favorite" mode (favorites: 1).
     */
    public Cursor getFavoriteDialogues() {

        // Overwritten in each branch below; the same three-way language choice as getAllDialogues,
        // without a caller-supplied prefix.
        String orderby = "";
        String lang = AppPreferences.getLanguage(context);

        if (lang.equals("en")) {
            orderby = "theme_en ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            orderby = "theme_fr ASC, titre_fr ASC";
        } else {
            orderby = "theme_trad ASC, titre_trad ASC, theme_en ASC, titre_en ASC";
        }


        Cursor cursor;
        cursor = db.query(
                true,
                "dialogues",
                null, // columns
                "favorite= 1",
                null, // selectionArgs
                null, // groupBy
                null, // having
                orderby,
                null // limit
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;

    }


    public DialogueDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void clearFavorites() {
        // Clears the flag on every row at once, with no WHERE clause.
        db.execSQL("UPDATE dialogues SET favorite = 0");
    }

    public void setFavorite(int favoriteInt, Long id) {
        // The id is concatenated rather than bound. A null Long turns into "_id = null", which SQL
        // never treats as true, so no row changes.
        String sql = "UPDATE dialogues SET favorite = " + favoriteInt + " WHERE _id = " + id;
        db.execSQL(sql);
    }

    public void updateLastOpened(long id, long time) {
        ContentValues args = new ContentValues();
        args.put("last_opened", time);
        // Binds the id as a string argument. The time is stored as given, and the method does not
        // report whether any row matched.
        db.update("dialogues", args, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Update trophy level for challenge results
     *
     * @return number of rows updated
     */
    public int updateTrophyLevel(long dialogueId, int trophy_level) {
        ContentValues values = new ContentValues();
        values.put("trophy_level", trophy_level);
        // Returns 0 when no dialogue has this id, so callers can spot an update that missed.
        return db.update("dialogues", values, "_id=?", new String[]{String.valueOf(dialogueId)});
    }

}
