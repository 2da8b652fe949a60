/*
 * Reads and updates rows of the grammar table through a SQLiteDatabase handle taken from the
 * shared DatabaseHelper. open must run before any query or update, because every method uses the
 * database field that open assigns. The sort order of lists and searches follows the language from
 * AppPreferences: "en" and "fr" sort by their own title column, and any other value sorts by
 * titre_trad and then titre_en. Each returned cursor has already been moved to its first row, and
 * the caller is left to close it.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;
import app.prefs.AppPreferences;
import java.util.ArrayList;

public class GrammarDao implements Resettable {

    /**
     * Null until open runs; every query and update below shares it.
     */
    public SQLiteDatabase database;
    public final Context context;

    public GrammarDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // Opens its own handle so that reset also works on an instance that was never opened. It
        // then sets titre_trad, description_trad and contenu_trad to the empty string in every row
        // and finishes with invalidateCache.
        open();
        database.execSQL("UPDATE grammar SET titre_trad = ''");
        database.execSQL("UPDATE grammar SET description_trad = ''");
        database.execSQL("UPDATE grammar SET contenu_trad = ''");
        invalidateCache();
    }

    public void invalidateCache() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findAllSorted(Cursor cursor2) {
        Cursor cursor;
        String orderBy;
        String lang = AppPreferences.getLanguage(context);
        // Grade always leads the order. For a language such as "de" the order is "grade ASC,
        // titre_trad ASC, titre_en ASC", so rows with equal titre_trad fall back to titre_en.
        if (lang.equals("en")) {
            orderBy = "grade ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            orderBy = "grade ASC, titre_fr ASC";
        } else {
            orderBy = "grade ASC, titre_trad ASC, titre_en ASC";
        }
        cursor = database.query("grammar", null, null, null,
                null, null, orderBy);
        // moveToFirst returns false on an empty result, so callers must check the count before
        // reading columns.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findById(long id) {
        Cursor cursor = database.query(true, "grammar", null, "_id=" + id,
                null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor searchByText(String searchText) {
        String lang = AppPreferences.getLanguage(context);
        String orderBy;
        // Double quotes become single quotes because the pattern is enclosed in double quotes in
        // the clause: say "hi" turns into titre_en LIKE "%say 'hi'%". An empty search gives "%%",
        // which matches any non-null value.
        searchText = searchText.replaceAll("\"", "'");
        String whereClause;
        if (lang.equals("en")) {
            whereClause = "titre_en LIKE \"%" + searchText + "%\" OR description_en LIKE \"%" + searchText + "%\"";
            orderBy = "grade ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            whereClause = "titre_fr LIKE \"%" + searchText + "%\" OR description_fr LIKE \"%" + searchText + "%\"";
            orderBy = "grade ASC, titre_fr ASC";
        } else {
            // For other languages the search covers the titre_trad and description_trad columns as
            // well as the English ones, so a row matches through either.
            whereClause = "titre_trad LIKE \"%" + searchText + "%\" OR description_trad LIKE \"%" + searchText + "%\" OR titre_en LIKE \"%" + searchText + "%\" OR description_en LIKE \"%" + searchText + "%\"";
            orderBy = "grade ASC, titre_trad ASC, titre_en ASC";
        }
        Cursor cursor = database.query(true, "grammar", null, whereClause,
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findFavorites() {
        Cursor cursor;
        String orderBy;
        String lang = AppPreferences.getLanguage(context);
        if (lang.equals("en")) {
            orderBy = "grade ASC, titre_en ASC";
        } else if (lang.equals("fr")) {
            orderBy = "grade ASC, titre_fr ASC";
        } else {
            orderBy = "grade ASC, titre_trad ASC, titre_en ASC";
        }
        // Only rows whose favorite is 1 are returned, in the same language-dependent order as
        // findAllSorted.
        cursor = database.query(true, "grammar", null, "favorite= 1",
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findByIds(ArrayList ids) {
        Cursor cursor = null;
        String orderBy;
        String lang = AppPreferences.getLanguage(context);
        // With an empty list nothing is queried and null is returned, so callers must handle a
        // null cursor.
        if (ids.size() > 0) {
            String idsString = "";
            for (int i = 0; i < ids.size(); i++) {
                // For ids [3, 7] the loop builds "_id = 3 OR _id = 7 OR ", and the substring below
                // drops the last four characters to leave "_id = 3 OR _id = 7".
                idsString = idsString + "_id = " + ids.get(i) + " OR ";
            }
            // Drop the trailing " OR "
            idsString = idsString.substring(0, idsString.length() - 4);
            if (lang.equals("en")) {
                orderBy = "grade ASC, titre_en ASC";
            } else if (lang.equals("fr")) {
                orderBy = "grade ASC, titre_fr ASC";
            } else {
                orderBy = "grade ASC, titre_trad ASC, titre_en ASC";
            }
            cursor = database.query(true, "grammar", null, idsString,
                    null, null, null, orderBy, null);
            // Unlike the other finders, this one positions the cursor only when it has rows.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    public GrammarDao open() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }

    /**
     * Calling clearFavorites and then markFavorites leaves favorite at 1 for exactly the listed
     * ids and at 0 everywhere else.
     */
    public void clearFavorites() {
        database.execSQL("UPDATE grammar SET favorite = 0");
    }

    public void markFavorites(ArrayList ids) {
        // An empty list leaves the table unchanged; otherwise the where clause is built the same
        // way as in findByIds.
        if (ids.size() > 0) {
            String idsString = "";
            for (int i = 0; i < ids.size(); i++) {
                idsString = idsString + "_id = " + ids.get(i) + " OR ";
            }
            idsString = idsString.substring(0, idsString.length() - 4);
            String sql = String.format("UPDATE %s SET %s = 1 WHERE %s", "grammar", "favorite", idsString);
            database.execSQL(sql);
        }
    }

    public void updateFavorite(int val2, Long id) {
        // val2 is written as given, with no range check.
        String sql = "UPDATE grammar SET favorite = " + val2 + " WHERE _id = " + id;
        database.execSQL(sql);
    }

    /**
     * Synchronized on this instance, so two calls on the same DAO do not interleave. Any exception
     * from execSQL is swallowed and reported as false.
     */
    public synchronized boolean updateTracking(int position, Long id) {
        // Tracking level is kept within 0..3
        if (position > 3) {
            // For example, 5 is stored as 3 and -2 is stored as 0.
            position = 3;
        } else if (position < 0) {
            position = 0;
        }
        String sql = "UPDATE grammar SET tracking = " + position + " WHERE _id = " + id;
        try {
            database.execSQL(sql);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
