/*
 * Reads the particles table and updates its favorite flag, using a handle from the shared
 * DatabaseHelper that open stores in database. Each query moves its cursor to the first row and
 * hands it to the caller to close. reset sets detail_trad to the empty string in every row and
 * then calls invalidateCache.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;
import app.prefs.AppPreferences;

public class ParticleDao implements Resettable {

    /**
     * Null until open runs; every method below depends on it.
     */
    public SQLiteDatabase database;
    public final Context context;

    public ParticleDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        open();
        database.execSQL("UPDATE particles SET detail_trad = ''");
        invalidateCache();
    }

    public void invalidateCache() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findAllSorted() {
        Cursor cursor;
        String orderBy;
        // The order is romaji alone and does not depend on the language setting.
        orderBy = "romaji ASC";
        cursor = database.query("particles", null, null, null,
                null, null, orderBy);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findById(long id) {
        Cursor cursor = database.query(true, "particles", null, "_id=" + id,
                null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor searchByRomaji(String searchText) {
        String whereClause;
        // Double quotes become single quotes because the pattern sits inside double quotes: "wa"
        // becomes romaji LIKE "%'wa'%". Matches are ordered by romaji.
        searchText = searchText.replaceAll("\"", "'");
        whereClause = "romaji LIKE \"%" + searchText + "%\"";
        Cursor cursor = database.query(true, "particles", null, whereClause,
                null, null, null, "romaji", null);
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
        // Both branches give "kana ASC", so favorites are ordered by kana whatever the language.
        if (lang.equals("fr")) {
            orderBy = "kana ASC";
        } else {
            orderBy = "kana ASC";
        }
        cursor = database.query(true, "particles", null, "favorite= 1",
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public ParticleDao open() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }

    public void updateFavorite(int val2, Long id) {
        // val2 is stored as given. id is concatenated, so a null Long puts the text null into the
        // SQL and no row matches.
        String sql = "UPDATE particles SET favorite = " + val2 + " WHERE _id = " + id;
        database.execSQL(sql);
    }
}
