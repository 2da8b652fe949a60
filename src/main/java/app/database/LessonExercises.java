/*
 * Reads and clears rows of lessons_exercices through a handle from the shared DatabaseHelper. Call
 * open() before getLessonExercises. reset() opens and closes the handle on its own.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;
import app.prefs.AppPreferences;

public class LessonExercises implements Resettable {

    public final Context context;
    public SQLiteDatabase database;

    @Override
    public void reset() {

        // Blanks both translation columns in every row of the table, not only in one lesson's
        // rows.
        open();
        String query = "UPDATE lessons_exercices SET correction_trad = '', enonce_trad = ''";
        database.execSQL(query);
        close();

    }

    public void close() {
        DatabaseHelper.getInstance( context ).closeDatabase2();
    }

    public LessonExercises(final Context context) {
        this.context = context;
    }

    public Cursor getLessonExercises(long lessonId) {

        // Exercises of the lesson in the app's language
        String wherecls;
        // Any language other than "fr" falls back to the English rows. Results are distinct,
        // ordered by _id, and the cursor starts on the first row.
        String language = AppPreferences.getLanguage(context);
        if (language.equals("fr"))
            wherecls = "leconId=" + lessonId + " AND langue = \"fr\"";
        else
            wherecls = "leconId=" + lessonId + " AND langue = \"en\"";
        Cursor mCursor = database.query( true, "lessons_exercices", null,
                wherecls, null, null,
                null, "_id", null );
        if ((mCursor != null) ) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public LessonExercises open() {

        database = DatabaseHelper.getInstance( context ).openDatabase2();
        return this;

    }

}
