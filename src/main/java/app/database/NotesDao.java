/*
 * Stores personal notes in user_personal_notes, one per elementId and categorie pair, and tracks
 * their sync state in the synchro column. Local edits in saveNote set synchro to 2 and raise a
 * shared-preferences flag through setLocallyModified. Server results in syncNotes are written with
 * synchro 1, and markSynced moves every 2 to 1 after an upload. open() must be called first, since
 * each method uses database directly.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.models.sync.gson.SyncResultNote;

import java.util.ArrayList;

public class NotesDao {

	public final Context context;
	public SQLiteDatabase database;

	public NotesDao(Context main_context) {
		context = main_context;
	}

	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();
	}

	/**
	 * Return the note associated to element and category
	 * 
	 * @return cursor on the note, moved to its first row
	 */
	public Cursor getNote2(long elementId, String categorie) {
		// The limit "1" returns at most one row even if the pair appears more than once.
		Cursor cursor = database.query(true, "user_personal_notes", null, "elementId=" + (elementId) + " AND categorie = ?", new String[] { categorie }, null, null, null, "1");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Get the notes where synchro = 2
	 */
	public Cursor getUnsyncedNotes() {
		final String unsyncedNotes = "synchro = ?";
		Cursor cursor;

		// Fails fast with IllegalStateException on a null or closed handle. Unlike getNote2, the
		// returned cursor is not moved to its first row.
		if (database == null || !database.isOpen()) {
			throw new IllegalStateException("Database not opened");
		}
		//Define parameters of query
		String[] selectionArgs = new String[] {
				String.valueOf(2)
				};
		String groupBy = null;
		boolean distinct = true;
		String orderBy = "_id ASC";

		// Requete
		cursor = database.query(distinct, "user_personal_notes", null, unsyncedNotes, selectionArgs, groupBy, null, orderBy, null);

		return cursor;
	}

	public NotesDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this;
	}

	/**
	 * register a new note or update an existing one
	 * 
	 * @return boolean, true if success
	 */
	public boolean saveNote(long elementId, String categorie, String notes) {
		boolean success = false;
		ContentValues handledValues;

		handledValues = new ContentValues();
		handledValues.put("elementId", elementId);
		handledValues.put("categorie", categorie);
		handledValues.put("note", notes);
		handledValues.put("synchro", 2);

		// try to update
		if (database.update("user_personal_notes", handledValues, "elementId=" + (elementId) + " AND categorie = ?", new String[] { categorie }) > 0) {
			success = true;
		} else if (database.insert("user_personal_notes", null, handledValues) > 0) {
			success = true;
		} 

		//Set sync is needed if success
		if (success) {
			// note modification: set sync as needed
			setLocallyModified(true);
		}

		return success;
	}

	/**
	 * Update user_personal_notes from a list of synced notes
	 * 
	 * @return boolean true if success
	 */
	public boolean syncNotes(ArrayList<SyncResultNote> userNotes) {
		boolean success = false;

		// An empty list returns false without opening a transaction.
		if (userNotes.size() > 0) {
			database.beginTransaction();
			SQLiteStatement updateStatement = null;
			SQLiteStatement insertStatement = null;
			try {

			// Rows matched on elementId and categorie are rewritten with the server note and
			// marked synced with 1.
			String updateSql = "UPDATE user_personal_notes SET " +
					"elementId= ?, " +
					"categorie= ?, " +
					"note= ?, " +
					"synchro=1 " +
					" WHERE elementId= ? AND categorie= ?";

			String insertSql = "INSERT INTO user_personal_notes " +
					"(elementId,categorie,note,synchro) " +
					"VALUES (?,?,?,?)";

			updateStatement = database.compileStatement(updateSql);
			insertStatement = database.compileStatement(insertSql);

			for (SyncResultNote note : userNotes) {
				// Update first
				updateStatement.bindLong(1, note.getElementId());
				updateStatement.bindString(2, note.getCategorie());
				updateStatement.bindString(3, note.getNote());
				updateStatement.bindLong(4, note.getElementId());
				updateStatement.bindString(5, note.getCategorie());
				int rowsAffected = updateStatement.executeUpdateDelete();
				// Bindings are cleared after each run so the compiled statement can be reused for
				// the next note.
				updateStatement.clearBindings();

				if (rowsAffected > 0) {
					success = true;
				} else {
					// If update failed, do insert
					insertStatement.bindLong(1, note.getElementId());
					insertStatement.bindString(2, note.getCategorie());
					insertStatement.bindString(3, note.getNote());
					// Notes from the server are inserted already marked synced with 1, so the next
					// upload does not send them again.
					insertStatement.bindLong(4, 1L);

					long insertResult = insertStatement.executeInsert();
					insertStatement.clearBindings();

					if (insertResult > 0) {
						success = true;
					}
				}
			}

			// Reached only if no exception was thrown; otherwise endTransaction rolls back every
			// write. success is true when any note was updated or inserted.
			database.setTransactionSuccessful();
			} finally {
			database.endTransaction();

			if (updateStatement != null) {
				updateStatement.close();
			}
			if (insertStatement != null) {
				insertStatement.close();
			}
			}
		}

		return success;
	}

	/**
	 * Mark notes waiting for sync (synchro = 2) as synced (synchro = 1)
	 */
	public void markSynced() {
		// Run after a successful upload so the rows getUnsyncedNotes returned are no longer
		// pending.
		database.execSQL("UPDATE user_personal_notes SET synchro = 1 WHERE synchro = 2");
	}

	/**
	 * Set the sync_lists_srs_modified_locally flag
	 */
	public void setLocallyModified(boolean flag) {
		SharedPreferences pref = AppPreferences.getPreferences(context, "application_prefs");
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("sync_lists_srs_modified_locally", flag);
		// apply writes the preference asynchronously and does not report failure.
		edit.apply();
	}

}
