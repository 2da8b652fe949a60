/*
 * Reads situations and their favorite flag from the situations table through the DatabaseHelper
 * handle that open() sets, so callers open before querying and close afterwards. reset() opens and
 * closes the handle itself to blank the four translated columns on every row.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

public class SituationDao implements Resettable {

    public final Context context;
    public SQLiteDatabase database;

    public SituationDao(Context ctx){
        context = ctx;
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    @Override
    public void reset() {
        this.open();
        // Each translated column is set to an empty string, not NULL.
        database.execSQL("UPDATE situations SET intitule_trad = ''");
        database.execSQL("UPDATE situations SET voc_page_facile_trad = ''");
        database.execSQL("UPDATE situations SET voc_page_moyen_trad = ''");
        database.execSQL("UPDATE situations SET voc_page_difficile_trad = ''");
        this.closeDatabase();
    }

    /**
     * sortField is used as is as the ORDER BY clause.
     */
    public Cursor queryAll(String sortField) {
        Cursor cursor = database.query("situations", null, null,
                null, null, null, sortField);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryById(long id) {
        Cursor cursor = database.query(true, "situations", null, "_id=" + id, null,
                null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryFavorites(){
        Cursor cursor;
        // With French selected, favorites sort by French title; every other language sorts by the
        // English title.
        String sort = AppPreferences.getLanguage(context).equals("fr") ? "intitule_fr" : "intitule_en";
        cursor = database.query(true, "situations", null, "favorite= 1",
                null, null, null, sort, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public SituationDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    /**
     * Writes value as given into favorite for the row whose _id is position; if no row has that
     * id, nothing changes.
     */
    public void setFavorite(int value, Long position) {
        String setString = "UPDATE situations SET favorite = " + value + " WHERE _id = " + position;
        database.execSQL(setString);
    }
}
