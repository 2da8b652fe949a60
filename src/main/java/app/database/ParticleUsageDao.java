/*
 * Fetches the particles_usages rows that belong to one particle, ordered by ordre, through a
 * handle that open stores in database. reset sets usage_trad to the empty string in every row and
 * then calls invalidateCache.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;

public class ParticleUsageDao implements Resettable {

    public SQLiteDatabase database;
    public final Context context;

    public ParticleUsageDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        open();
        database.execSQL("UPDATE particles_usages SET usage_trad = ''");
        invalidateCache();
    }

    public void invalidateCache() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findByParticleId(long particleId) {
        Cursor cursor;
        String orderBy;
        orderBy = "ordre ASC";
        // The particle id goes into the selection as a number. moveToFirst simply returns false
        // when the particle has no usages, so callers must check before reading.
        cursor = database.query("particles_usages", null,
                "particleId=" + particleId, null, null, null, orderBy);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public ParticleUsageDao open() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }
}
