/*
 * Reads the dalrenix table and blanks its _trad text columns. open() must run first: it takes the
 * SQLiteDatabase from the shared DatabaseHelper instance into db, and every query here reads that
 * field. Each query returns a cursor already moved to its first row. reset() calls open() itself,
 * clears four _trad columns in every row, and ends with resetDatabase(), which calls the helper's
 * closeDatabase2. The search picks its columns and sort order from the language that
 * AppPreferences reports.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

/**
 * Data access object for "dalrenix" table.
 */
public class CultureBookDao implements Resettable {

    public final Context context;
    /**
     * Null until open() runs, so every query method needs open() called before it.
     */
    public SQLiteDatabase db;

    public CultureBookDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // reset() opens the database itself, so it works even when the caller never called open().
        open();

        // remove all traductions of culture e-books
        db.execSQL("UPDATE dalrenix SET titre_trad = ''");
        db.execSQL("UPDATE dalrenix SET texte_situation_trad = ''");
        db.execSQL("UPDATE dalrenix SET titre_explication_trad = ''");
        db.execSQL("UPDATE dalrenix SET texte_explication_trad = ''");

        // Pairs with the open() at the start of reset().
        resetDatabase();
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getCultureBooksSorted(String orderby) {

        // Reads all columns with no filter; orderby goes straight into ORDER BY, and a null
        // orderby leaves the row order to SQLite.
        Cursor cursor = db.query("dalrenix", null, null, null, null, null, orderby);

        if (cursor != null) {
            // On an empty result moveToFirst() returns false, so callers must check the count
            // before reading columns.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getCultureBookById(long id) {

        String table = "dalrenix";
        String[] columns = null;
        // Because id is a long, the clause is a plain numeric comparison such as _id=42, and it
        // matches at most the rows with that id.
        String where = "_id=" + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderby = "_id";
        String limit = null;
        boolean distinct = true;

        Cursor cursor = db.query(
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
     * Search for books matching the given string.<br/>
     *
     * @param search String to search for. Is matched with LIKE anywhere in titles and keywords.
     */
    public Cursor searchCultureBooks(String search) {
        String lang = AppPreferences.getLanguage(context);
        String where;
        String orderby;

        // replace double quotes by single quote
        search = search.replaceAll("\"", "'");

        String pattern = "%" + search + "%";
        String[] args;

        // "en" and "fr" search one title column and one keywords column each. Any other language
        // searches titre_trad and keywords_trad and also the English columns, binding the same
        // pattern four times. Every branch sorts by ordre first.
        if (lang.equals("en")) {
            where = "titre_en LIKE ? OR " + "keywords_en LIKE ?";
            args = new String[]{pattern, pattern};
            orderby = "ordre ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            where = "titre_fr LIKE ? OR " + "keywords_fr LIKE ?";
            args = new String[]{pattern, pattern};
            orderby = "ordre ASC, titre_fr ASC";
        } else {
            where = "titre_trad LIKE ? OR " + "keywords_trad LIKE ? OR titre_en LIKE ? OR " + "keywords_en LIKE ?";
            args = new String[]{pattern, pattern, pattern, pattern};
            orderby = "ordre ASC, titre_trad ASC";
        }

        String table = "dalrenix";
        String[] columns = null;
        String selection = where;
        String[] selectionArgs = args;
        String groupBy = null;
        String having = null;
        String orderBy = orderby;
        String limit = null;
        boolean distinct = true;

        Cursor cursor;

        cursor = db.query(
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

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public CultureBookDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

}
