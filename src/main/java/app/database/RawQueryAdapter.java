package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RawQueryAdapter {
    public final Context context;
    public SQLiteDatabase database;

    public RawQueryAdapter(Context context) {
        this.context = context;
    }

    /**
     * close the helper instance.
     */
    public void closeHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Open DB
     *
     * @return Referenced DB class
     */
    public RawQueryAdapter open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();

        return this;
    }

    /**
     * Runs a raw database query
     *
     * @param query sql query to run
     * @return Cursor with the result
     */
    public Cursor runRawQuery(String query, Cursor cursor) {
        Cursor mCursor = null;

        mCursor = database.rawQuery(query, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }
}
