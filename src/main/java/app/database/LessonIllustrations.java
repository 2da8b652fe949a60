/*
 * Fetches one lessons_illustrations row by id through a handle from the shared DatabaseHelper.
 * Call open() first and close() when done.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@SuppressWarnings("WeakerAccess")
public class LessonIllustrations {

    public final Context context;
    public SQLiteDatabase database;

    public void close() {
        DatabaseHelper.getInstance( context ).closeDatabase2();
    }

    public LessonIllustrations(final Context context) {
        this.context = context;
    }

    /**
     * Returns a cursor already on the matching row. For an unknown id the cursor is empty. The
     * caller closes it.
     */
    public Cursor getIllustration(long illustrationId) {

        Cursor mCursor = database.query( true, "lessons_illustrations",
                null, "_id=" + illustrationId, null, null,
                null, "_id", null );
        if ((mCursor != null) ) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public LessonIllustrations open() {

        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;

    }

}
