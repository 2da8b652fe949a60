/*
 * Reads and updates rows of the reading table: favorites, last position, sorted listing, text
 * search and lookup by id. The language preference picks the title and description columns. "en"
 * and "fr" use their own columns, and any other value uses the translated columns with English as
 * a fallback in ordering and search. Only reset opens and closes the connection itself; the other
 * methods need open() first. Query methods return cursors already moved to their first row.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

public class ReadingDao implements Resettable
{
	// Database fields
	public SQLiteDatabase database;
	public final Context context;
	
	public ReadingDao(Context context)
	{
		this.context = context;
	}

	/**
	 * Blanks the translated title and description on every row, opening the database and closing
	 * it again.
	 */
	@Override
	public void reset()
	{
		this.open();

		database.execSQL("UPDATE reading SET titre_trad = ''");
		database.execSQL("UPDATE reading SET description_trad = ''");

		this.close();
	}

	public ReadingDao open()
	{
		this.database = DatabaseHelper.getInstance(this.context).openDatabase2();
		return this;
	}

	public void close()
	{
		DatabaseHelper.getInstance(this.context).closeDatabase2();
	}

	public void setFavorite(int favorite, Long readingId)
	{
		// A null readingId becomes "_id = null", which no row satisfies, so nothing is updated.
		String query = "UPDATE reading SET favorite = " + favorite + " WHERE _id = " + readingId;
		database.execSQL(query);
	}

	public void setLastPosition(long position, long readingId)
	{
		// Stores the position as a quoted text literal; position 42 and id 7 give "UPDATE reading
		// SET last_position = '42' WHERE _id = 7".
		String query = "UPDATE reading SET last_position = '" + position + "' WHERE _id = " + readingId;
		database.execSQL(query);

	}

	//// Utilitaires
	/**
	 * Requête sur la table READINGS:
	 * Retourne une liste de entrées triées par titre
	 */
	public Cursor queryReadingsSorted(Cursor pCursor, String pOrderBy)
	{
		String language = AppPreferences.getLanguage(this.context);
		String orderBy = "";
		// A caller key comes first; "niveau ASC" with language "fr" yields "niveau ASC, titre_fr
		// ASC".
		if (pOrderBy != null) orderBy = pOrderBy + ", ";

		if (language.equals("en"))
		{
			orderBy += "titre_en ASC";
		}
		else if (language.equals("fr"))
		{
			orderBy += "titre_fr ASC";
		}
		else 
		{
			// Rows with the same translated title, such as blank ones after reset, fall back to
			// ordering by English title.
			orderBy += "titre_trad ASC, titre_en ASC";
		}

		// Returns every row of the table, since no selection is given.
		Cursor mCursor = database.query("reading", null, null, null, null, null, orderBy);

		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	//// Requêtes
	/**
	 * Requête sur la table READINGS:
	 * Retourne un élément de la table reading selon son numéro
	 */
	public Cursor getReadingById(long pRowId) 
	{
		Cursor mCursor = database.query(true, "reading", null, 
				"_id=" + pRowId, null, null, null, "_id", null);

		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Requête sur la table READINGS:
	 * Retourne les éléments de la table correspondant à la recherche
	 */
	public Cursor searchReadings(String pSearch) 
	{
		String language = AppPreferences.getLanguage(this.context);
		String query;
		String[] args;
		String orderBy;

		//On remplace les (") qui causent des soucis
		pSearch = pSearch.replaceAll("\"", "'");
		// Wrapping in % makes LIKE match anywhere in the text; input ab"c becomes %ab'c%. pSearch
		// must not be null, because replaceAll is called on it.
		String pattern = "%" + pSearch + "%";

		if (language.equals("en"))
		{
			query = "titre_en LIKE ? OR " + 
							"description_en LIKE ?";
			args = new String[] { pattern, pattern };
			orderBy = "niveau ASC, " + 
										"titre_en ASC";
		}
		else if (language.equals("fr"))
		{
			query = "titre_fr LIKE ? OR " + 
							"description_fr LIKE ?";
			args = new String[] { pattern, pattern };
			orderBy = "niveau ASC, " + 
										"titre_fr ASC";
		}
		else 
		{
			// Searches the translated columns and the English columns together, so a row can match
			// even when its translation is blank.
			query = "titre_trad LIKE ? OR " + 
						"description_trad LIKE ? OR " 
						+ "titre_en LIKE ? OR " + 
													"description_en LIKE ?";
			// There are four placeholders, so the same pattern is repeated four times in order.
			args = new String[] { pattern, pattern, pattern, pattern };
			orderBy = "niveau ASC, " + 
					"titre_trad ASC, " + 
					"titre_en ASC";
		}

		Cursor mCursor = database.query(true, "reading", null, 
				query, args, null, null, orderBy, null);

		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Requête sur la table READINGS:
	 * Retourne tous les éléments favoris de la table 
	 */
	public Cursor getFavoriteReadings() 
	{
		String language = AppPreferences.getLanguage(this.context);
		String orderBy;

		if (language.equals("en"))
		{
			orderBy = "niveau ASC, " + 
										"titre_en ASC";
		}
		else if (language.equals("fr"))
		{
			orderBy = "niveau ASC, " + 
										"titre_fr ASC";
		}
		else 
		{
			// Orders by level, then translated title, then English title, matching the search
			// order for the same language.
			orderBy = "niveau ASC, " + 
					"titre_trad ASC, " + 
					"titre_en ASC";
		}

		// Only rows whose favorite column equals 1 are returned.
		Cursor mCursor = database.query(true, "reading", null, 
				"favorite= 1", null, null, null, orderBy, null);

		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}

		return mCursor;
	}
}
