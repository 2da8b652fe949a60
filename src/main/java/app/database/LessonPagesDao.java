/*
 * Reads the ordered pages of a lesson in the app language, falling back to English when that
 * language has none. reset() deletes every page whose langue is neither en nor fr, then closes the
 * shared handle.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

public class LessonPagesDao implements Resettable {

	public final Context context;
	public SQLiteDatabase database;
	
	public LessonPagesDao(Context main_context) {
		context = main_context;
	}

	@Override
	public void reset() {
		this.open();
		database.execSQL("DELETE FROM lessons_pages WHERE langue NOT IN ('en', 'fr')");
		notifyChanged();
	}
	
	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();	
	}
	
	public Cursor getLessonPages(long leconId) {
		Cursor cursor;
		String select = "leconId=" + (leconId) + " AND langue = ?";
		String select2 = "leconId=" + (leconId) + " AND langue = 'en'";

		// If the app language has no rows, that cursor is closed and the query reruns for 'en'.
		// For example, "de" with no German pages gets the English pages ordered by numero.
		cursor = database.query(true, "lessons_pages", null, select, new String[] { AppPreferences.getLanguage(context) }, null, null, "numero", null);
		if (cursor != null) {
			if (cursor.getCount()==0) {
				cursor.close();
				cursor = database.query (true, "lessons_pages", null, select2, null, null, null, "numero", null);
			}
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public LessonPagesDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this; 
	}	
}
