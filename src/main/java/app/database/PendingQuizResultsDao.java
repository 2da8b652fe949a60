package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.display.Hashing;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row counts as pending only once its hash is non-empty.
 */
public class PendingQuizResultsDao {
	public final Context context;
	public SQLiteDatabase database;

	public PendingQuizResultsDao(Context main_context) {
		context = main_context;
	}

	/**
	 * SHA-1 hex of a fixed prefix followed by the three values written in decimal. Example: 12, 8,
	 * 10 appends "12810".
	 */
	public final String computeHash(long leconId, int points, int points_max) {
		String result = "";

		try {
			String key = "HASH_SALT_PLACEHOLDER" + String.valueOf(leconId) + String.valueOf(points) + String.valueOf(points_max);
			result = Hashing.sha1Hex(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();
	}

	/**
	 * Delete a pending result by its id
	 */
	public void deletePendingResult(long id) {
		database.delete("lessons_quiz_pending_results", "_id=" + (id), null);
	}

	/**
	 * Get the pending results that have a hash
	 */
	@SuppressWarnings("ConstantConditions")
	public Cursor getPendingResults() {

		Cursor cursor;
		// Rows whose hash is still empty, i.e. inserted but not yet hashed, are skipped.
		String select = "hash<> \"\"";

		cursor = database.query("lessons_quiz_pending_results", null, select, null, null, null, "_id", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Check if a pending result exists for the given lesson id.
	 *
	 * @param leconId lesson identifier
	 * @return true if a pending result is stored for this lesson
	 */
	@SuppressWarnings("ConstantConditions")
	public boolean hasPendingForLesson(long leconId) {
		Cursor cursor = null;
		try {
			cursor = database.query("lessons_quiz_pending_results",
					new String[]{"_id"},
					"leconId=" + leconId,
					null,
					null,
					null,
					null);
			// Any row for the lesson counts here, whether hashed or not, unlike
			// hasPendingResults().
			return cursor != null && cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Check if there are any pending results that have a hash assigned.
	 * Rows without a hash are not considered as pending.
	 *
	 * @return true if at least one pending result has a non-empty hash
	 */
	@SuppressWarnings("ConstantConditions")
	public boolean hasPendingResults() {
		Cursor cursor = null;
		String where = "hash<> \"\"";
		try {
			cursor = database.query("lessons_quiz_pending_results",
					new String[]{"_id"},
					where,
					null,
					null,
					null,
					null,
					"1");
			// Limit "1": this only checks that at least one row exists.
			return cursor != null && cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public long insertPendingResult(long leconId, String reponses, int points, int points_max) {
		long result;
		ContentValues handledValues;

		if (database == null) {
			throw new IllegalStateException("Database is not open");
		}

		//Writing results in ContentValues
		handledValues = new ContentValues();
		handledValues.put("leconId", leconId);
		// A null reponses is stored as empty text, because the column is NOT NULL.
		handledValues.put("reponses", reponses != null ? reponses : "");
		handledValues.put("points", points);
		handledValues.put("points_max", points_max);
		String sql_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		handledValues.put("date_insertion", sql_date);
		//Set empty string for hash, the hash is set once the row id is known
		handledValues.put("hash", "");

		//Inserting into database and catch _id (returns -1 if something was wrong)
		result = database.insertWithOnConflict("lessons_quiz_pending_results", null, handledValues, SQLiteDatabase.CONFLICT_REPLACE);
		if (result > 0) {
			// The new row id is passed in the leconId position, so the hash is tied to the stored
			// row.
			updateHash(result, computeHash(result, points, points_max));
		}

		return result;
	}

	@SuppressWarnings("ConstantConditions")
	public int migrateResponses() {
		int migrated = 0;
		Cursor cursor = null;
		try {
			// Only rows of lessons_quiz_reponses with a negative _id are migrated.
			cursor = database.query("lessons_quiz_reponses", null, "_id<0", null, null, null, "_id");
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long leconId = cursor.getLong(cursor.getColumnIndexOrThrow("leconId"));
					// Lessons that already have a pending row are skipped, so running this again
					// does not replace them.
					if (!hasPendingForLesson(leconId)) {
						String reponses = cursor.getString(cursor.getColumnIndexOrThrow("reponses"));
						int points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
						int points_max = cursor.getInt(cursor.getColumnIndexOrThrow("points_max"));
						long insertId = insertPendingResult(leconId, reponses, points, points_max);
						if (insertId > 0) {
							migrated++;
						}
					}
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return migrated;
	}

	public PendingQuizResultsDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();

		//Create the table if it does not exist yet
		database.execSQL("CREATE TABLE IF NOT EXISTS lessons_quiz_pending_results " +
				"(_id INTEGER PRIMARY KEY autoincrement, leconId INTEGER not null UNIQUE," +
				"reponses TEXT not null,points INTEGER not null,points_max INTEGER not null," +
				"date_insertion DATETIME not null,hash TEXT);");

		return this;
	}


	public void updateHash(long id, String hash) {
		ContentValues handledValues;

		handledValues = new ContentValues();
		handledValues.put("hash", hash != null ? hash : "");

		database.update("lessons_quiz_pending_results", handledValues, "_id=" + id, null);
	}
}
