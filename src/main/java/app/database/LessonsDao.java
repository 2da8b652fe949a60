/*
 * Reads the lessons_new table in ordre sequence for listing, lookup by id and keyword search, and
 * clears its translated text on reset. open() sets database from DatabaseHelper and must come
 * first. Cursors return moved to their first row.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

public class LessonsDao implements Resettable {

	public final Context context;
	public SQLiteDatabase database;
	
	public LessonsDao(Context main_context) {
		context = main_context;
	}
	
	@Override
	public void reset() {
		this.open();
		// Blanks the translated title, introduction and detail on every lesson row.
		database.execSQL("UPDATE lessons_new SET titre_trad = ''");
		database.execSQL("UPDATE lessons_new SET introduction_trad = ''");
		database.execSQL("UPDATE lessons_new SET detail_trad = ''");
		notifyChanged();
	}
	
	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();	
	}
	
	public Cursor getAllLessons() {
		Cursor cursor = null;
		// Returns null instead of a cursor when the handle has been closed.
		if (database.isOpen()) {
			cursor = database.query("lessons_new", null, null, null, null, null, "ordre");
		    if (cursor != null) {
		        cursor.moveToFirst();
		    }	    
		}
	    return cursor;	
	}
	
	public Cursor getLessonById(long id) {
		Cursor tempCursor = database.query(true, "lessons_new", null, "_id=" + (id), null, null, null, "_id", null);
	    if (tempCursor != null) {
	        tempCursor.moveToFirst();
	    }    
	    return tempCursor; 
	}
	
	public Cursor searchLessons(String search) {
		Cursor cursor = null;
        search = search.replace("\"", "'");
        //Search in keywords
        String language = AppPreferences.getLanguage(context);
		String where;
		String pattern = "%" + search + "%";
		String[] whereArgs;
        if (language.equals("fr")) {
    		where = "keywords_fr LIKE ?";
    		whereArgs = new String[] { pattern };
    	} else if (language.equals("en")) {
    		where = "keywords_en LIKE ?";
    		whereArgs = new String[] { pattern };
    	} else {
    		where = "keywords_trad LIKE ? OR  keywords_en LIKE ?";
    		whereArgs = new String[] { pattern, pattern };
    	}
        cursor = database.query(true, "lessons_new", null, where, whereArgs, null, null, "ordre", null);
	
	
        if (cursor != null) {
            cursor.moveToFirst();
        }

		
		return cursor;
	}
	
	public LessonsDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this; 
	}
	
}
