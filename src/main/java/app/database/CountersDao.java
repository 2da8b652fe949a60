/*
 * Reads the counters table for full listings, category browsing, lookup by id and text search, and
 * clears its translated columns on reset. Sort order follows the language from
 * AppPreferences.getLanguage: categorie_fr for French and categorie_en otherwise, with extra
 * categorie_trad handling in getAllCounters. open() must run before any query to set database from
 * DatabaseHelper. Each query returns a cursor moved to its first row and left open for the caller.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.display.CharMapper;
import app.prefs.AppPreferences;
import app.reset.Resettable;

import java.util.ArrayList;

public class CountersDao  implements Resettable {

	public final Context context;
	public SQLiteDatabase database;
	
	public CountersDao(Context main_context) {
		context = main_context;
	}
	
	@Override
	public void reset() {
		// Opens its own handle so reset works on a fresh instance, then blanks all four _trad
		// columns on every row. After notifyChanged the handle is closed.
		this.open();
		database.execSQL("UPDATE counters SET categorie_trad = ''");
		database.execSQL("UPDATE counters SET famille_trad = ''");
		database.execSQL("UPDATE counters SET commentaire_trad = ''");
		database.execSQL("UPDATE counters SET exemples_trad = ''");
		notifyChanged();
	}
	
	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();
	}
	
	public Cursor getAllCounters() {
		Cursor cursor;
		String category_sql;
	    // Sort results depending on app language
		if (AppPreferences.getLanguage(context).equals("fr")) {
	    	category_sql = "categorie_fr ASC, romaji ASC";
	    } else if (AppPreferences.getLanguage(context).equals("en")) {
	    	category_sql = "categorie_en ASC, romaji ASC";
	    } else {
	    	// For languages other than fr and en, rows sort by the translated category first.
	    	// categorie_en then orders rows whose categorie_trad is equal or blank.
	    	category_sql = "categorie_trad ASC, categorie_en ASC, romaji ASC";
	    }
	    //Request
	    cursor = database.query("counters", null, null, null, null, null, category_sql);
	    if (cursor != null) {
	        cursor.moveToFirst();
	    }
	    return cursor;
	}
	
	public Cursor findByCategory(String category) {

		Cursor cursor;

		// Sort results depending on app language
		String category_sql;
		if (AppPreferences.getLanguage(context).equals("fr")) {
			// SQLite ranks NULL below every value, so DESC on kanji_numeric puts counters that
			// have a value before those that lack one.
			category_sql = "kanji_numeric DESC, categorie_fr ASC";
		} else {
			category_sql = "kanji_numeric DESC, categorie_en ASC";
		}
		
		// Matches the category in either language column, whatever the app language is.
		cursor = database.query(true, "counters", null, "categorie_fr=? OR categorie_en=?", new String[] { category, category }, null, null, category_sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getCounterById(long id) {
		// The id is a long, so pasting it in needs no quoting or binding.
		Cursor tempCursor = database.query(true, "counters", null, "_id=" + (id), null, null, null, "_id", null);
	    if (tempCursor != null) {
	        tempCursor.moveToFirst();
	    }   
		return tempCursor; 
	}

	public Cursor getCountersByIds(ArrayList ids) {
		String selection;
		Cursor dCur;
		
		// Elements are joined by their string form and pasted in unquoted, so each must print as a
		// numeric id.
		selection = TextUtils.join(",", ids);
		dCur = database.query(false, "counters", null, "_id IN (" + selection + ")", null, null, null, null, null);
		if (dCur != null) {
		    dCur.moveToFirst();
		}
		
		return dCur;
	}
	
	public Cursor searchCounters(String search) {
		Cursor dCur;
		String where = "";
		String sort = "";
		CharMapper cm = new CharMapper();
		
        // Double quotes become single quotes before the text is encoded and bound.
        search = search.replaceAll("\"", "'");
        //Encoded form of the search, matched against romaji_numeric and examples
        String kana_romaji = cm.encodeString(search, 0);
        //Search in name and examples
		if (AppPreferences.getLanguage(context).equals("fr")) {
			where = "romaji_numeric LIKE ? OR romaji LIKE ? OR exemples_fr LIKE ?";
			sort = "categorie_fr";
		} else {
			where = "romaji_numeric LIKE ? OR romaji LIKE ? OR exemples_en LIKE ?";
			sort = "categorie_en";
		}
		// The first and third patterns use the CharMapper-encoded text and the middle one the raw
		// text. Each is wrapped in % to match anywhere in the column.
		String[] whereArgs = new String[] { "%" + kana_romaji + "%", "%" + search + "%", "%" + kana_romaji + "%" };
		dCur = database.query(true, "counters", null, where, whereArgs, null, null, sort, null);
        if (dCur != null) {
            dCur.moveToFirst();
        }
		return dCur;
	}
	
	public Cursor getCategories() {
		Cursor cursor = null;
		String category;
		String category_sql;
	    // Sort results depending on app language
		if (AppPreferences.getLanguage(context).equals("fr")) {
	    	category_sql = "categorie_fr ASC, romaji ASC";
	    	category = "categorie_fr";
	    } else {
	    	category_sql = "categorie_en ASC, romaji ASC";
	    	category = "categorie_en";
	    }
		//request
		cursor = database.query(true, "counters", new String[] { category }, null, null, null, null, category_sql, null);
	    if (cursor != null) {
	        cursor.moveToFirst();
	    }
		return cursor;
	}
	
	public CountersDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this; 
	}
}
