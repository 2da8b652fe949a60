/*
 * Reads the verbs_flections table in ordre order and can blank its five _trad columns. open()
 * fills db from the shared DatabaseHelper and must come before any query. reset() opens the
 * database itself, runs one UPDATE for each _trad column, and then calls the helper's
 * closeDatabase2.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;

/**
 * Data access object for "verbs_flections" table.
 */
public class VerbFlectionDao implements Resettable {

    public final Context context;
    public SQLiteDatabase db;

    public VerbFlectionDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // reset() opens the database on its own, so it can run even on a DAO that was never
        // opened.
        open();

        // remove all traductions
        db.execSQL("UPDATE verbs_flections SET cat_trad = ''");
        db.execSQL("UPDATE verbs_flections SET form_trad = ''");
        db.execSQL("UPDATE verbs_flections SET tense_trad = ''");
        db.execSQL("UPDATE verbs_flections SET level_trad = ''");
        db.execSQL("UPDATE verbs_flections SET meaning_trad = ''");

        resetDatabase();
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllFlections(Cursor cursor) {
        Cursor c;

        // Returns every row, sorted by ordre.
        c = db.query("verbs_flections", null, null, null, null, null, "ordre", null);

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getEssentialFlections(Cursor cursor) {
        // Only rows whose essential column equals 1 are returned, in the same ordre sort as
        // getAllFlections.
        Cursor c = db.query("verbs_flections", null, "essential=1", null, null, null, "ordre", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get all inflections with the given code.<br/>
     * @param code Code of the inflection
     */
    public Cursor getFlectionsByCode(Cursor cursor, String code) {
        Cursor c;
        // The code is bound as an argument. One code can match several rows, which come back in
        // ordre order.
        c = db.query("verbs_flections", null, "code=?", new String[]{code}, null, null, "ordre", null);

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public VerbFlectionDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

}
