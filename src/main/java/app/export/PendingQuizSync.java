/*
 * Stores quiz results that still have to be uploaded in a local table, turns them into the JSON
 * array sent to the server, and deletes the rows the server acknowledged. saveResult,
 * buildPendingPayload and hasPending first call migrateLegacyData, which does a one-time migration
 * guarded by a preferences flag. Each operation opens the DAO itself and calls notifyChanged in
 * its finally block only if open succeeded. Exceptions are printed and swallowed, so callers get
 * 0, a partial or empty array, or false instead of an error.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.database.PendingQuizResultsDao;
import app.display.Hashing;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingQuizSync
{
	public final Context context;
	public final PendingQuizResultsDao database;

	public PendingQuizSync(Context context)
	{
		// Holding the application context means an activity passed by the caller is not retained
		// by this object.
		this.context = context.getApplicationContext();
		database = new PendingQuizResultsDao(this.context);
	}

	public long saveResult(long lessonId, String resultsJson, int points, int totalPossiblePoints)
	{
		migrateLegacyData();
		// Stays 0 when open or insert throws; otherwise it is whatever insertPendingResult
		// returns.
		long result = 0;
		boolean databaseOpened = false;
		try
		{
			database.open();
			databaseOpened = true;
			result = database.insertPendingResult(lessonId, resultsJson, points, totalPossiblePoints);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The flag keeps notifyChanged from running on a DAO whose open() threw.
			if (databaseOpened)
			{
				database.notifyChanged();
			}
		}
		return result;
	}

	public JSONArray buildPendingPayload()
	{
		migrateLegacyData();
		JSONArray jsonArray = new JSONArray();

		// With no current user, or when no access hash can be built, the payload is an empty array
		// and no rows are read.
		if (!SessionHelper.hasCurrentUser(context))
		{
			return jsonArray;
		}
		UserProfile user = SessionHelper.findCurrentUser(context);
		if (user == null)
		{
			return jsonArray;
		}
		String hashAccess = buildAccessHash(user);
		if (hashAccess == null || hashAccess.length() == 0)
		{
			return jsonArray;
		}

		Cursor cursor = null;
		boolean databaseOpened = false;
		try
		{
			database.open();
			databaseOpened = true;
			cursor = database.getPendingResults();
			// Each row becomes one object; local_id carries the row's _id so markSynced can delete
			// it once the server echoes it back. The column names (leconId, reponses) differ from
			// the JSON keys.
			if (cursor != null && cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					JSONObject resultObj = new JSONObject();
					resultObj.put("local_id",
							cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
					resultObj.put("lessonId",
							cursor.getLong(cursor.getColumnIndexOrThrow("leconId")));
					resultObj.put("results",
							cursor.getString(cursor.getColumnIndexOrThrow("reponses")));
					resultObj.put("points",
							cursor.getInt(cursor.getColumnIndexOrThrow("points")));
					resultObj.put("points_max",
							cursor.getInt(cursor.getColumnIndexOrThrow("points_max")));
					resultObj.put("date_insertion",
							cursor.getString(cursor.getColumnIndexOrThrow("date_insertion")));
					resultObj.put("hash",
							cursor.getString(cursor.getColumnIndexOrThrow("hash")));
					// Every item gets the same username and access hash; Locale.ROOT keeps the
					// lowercasing independent of the device language.
					resultObj.put("username", user.getCapitalizedTitle().toLowerCase(Locale.ROOT));
					resultObj.put("hash_access", hashAccess);
					jsonArray.put(resultObj);
					cursor.moveToNext();
				}
			}
		}
		catch (JSONException e)
		{
			// On any failure mid-loop, the items already added are still returned, because
			// jsonArray is returned after the finally block.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closed here so the cursor is released even when reading a column throws.
			if (cursor != null)
			{
				cursor.close();
			}
			if (databaseOpened)
			{
				database.notifyChanged();
			}
		}
		return jsonArray;
	}

	public boolean hasPending()
	{
		boolean hasPending = false;
		boolean databaseOpened = false;
		migrateLegacyData();
		try
		{
			database.open();
			databaseOpened = true;
			hasPending = database.hasPendingResults();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (databaseOpened)
			{
				database.notifyChanged();
			}
		}
		return hasPending;
	}

	/**
	 * Hex SHA-1 of the fixed key string, the lowercased title and the date_inscription property,
	 * joined with no separator. Returns null only when the digest algorithm is unavailable;
	 * buildPendingPayload then sends nothing.
	 */
	public final String buildAccessHash(UserProfile user)
	{
		String hash = null;
		try
		{
			String hash_key = "HASH_SALT_PLACEHOLDER";
			hash = Hashing.sha1Hex(hash_key + user.getCapitalizedTitle().toLowerCase(Locale.ROOT)
					+ user.getProperties().getProperty("date_inscription").toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return hash;
	}

	public final void migrateLegacyData()
	{
		SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
		// Once the flag is set, the method returns without opening the database.
		if (prefs.getBoolean("lessons_quiz_pending_2026_migration_done", false)) return;

		boolean databaseOpened = false;
		try
		{
			database.open();
			databaseOpened = true;
			database.migrateResponses();
			// The flag is written only after migrateResponses returns, so a migration that throws
			// is tried again on the next call.
			prefs.edit().putBoolean("lessons_quiz_pending_2026_migration_done", true).apply();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (databaseOpened)
			{
				database.notifyChanged();
			}
		}
	}

	/**
	 * Deletes only the items whose status is saved, updated or already_saved and whose local_id is
	 * positive. For example, {"status":"error","local_id":5} leaves row 5 pending for the next
	 * sync.
	 */
	public void markSynced(JSONArray submittedItems)
	{
		if (submittedItems == null || submittedItems.length() == 0)
		{
			return;
		}
		boolean databaseOpened = false;
		try
		{
			database.open();
			databaseOpened = true;
			for (int i = 0; i < submittedItems.length(); i++)
			{
				JSONObject item = submittedItems.optJSONObject(i);
				if (item == null)
				{
					continue;
				}
				String status = item.optString("status", "");
				if ("saved".equals(status) || "updated".equals(status)
						|| "already_saved".equals(status))
				{
					long localId = item.optLong("local_id", 0);
					if (localId > 0)
					{
						database.deletePendingResult(localId);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (databaseOpened)
			{
				database.notifyChanged();
			}
		}
	}
}
