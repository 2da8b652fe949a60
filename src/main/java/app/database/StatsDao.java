/*
 * Keeps per-user statistics rows in statistiques, keyed by an _id that the caller supplies. The
 * rows can be read by login or by id. insertStats adds a new row and updateStats overwrites the
 * ranking and study fields of an existing one. Both stamp derniere_miseajour with the current day,
 * and every value is stored as the string it was passed. open() must be called first to set
 * database from DatabaseHelper.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatsDao {

	public final Context context;
	public SQLiteDatabase database;

	public StatsDao(Context main_context) {
		context = main_context;
	}
	
	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();
	}
	
	public Cursor getStatsByLogin(String login) {
		Cursor cursor;
		
		cursor = database.query(true, "statistiques", null, "login=?", new String[] { login }, null, null, "_id", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor fetchUserProgress(long id) {
		Cursor cursor;
		
		cursor = database.query(true, "statistiques", null, "_id=?", new String[] { String.valueOf(id) }, null, null, "_id", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public long insertStats(long id, String login, String ranking, String ranking_curve, String ranking_score, String study_hiragana, String study_katakana, String study_kanji, String study_lists_srs) {
		// Create format
		DateFormat curDate = new SimpleDateFormat("yyyy-MM-dd");
		Date dateN = new Date();
		ContentValues insertValues = new ContentValues();
		// _id is set explicitly from the caller, not generated. insert returns -1 on failure, for
		// example when that _id already exists.
		insertValues.put("_id", id);
		insertValues.put("login", login);
		insertValues.put("classement", ranking);
		insertValues.put("niveau_ceinture", ranking_curve);
		insertValues.put("points", ranking_score);
		insertValues.put("hiragana_appris", study_hiragana);
		insertValues.put("katakana_appris", study_katakana);
		insertValues.put("kanji_apprus", study_kanji);
		insertValues.put("mots_appris", study_lists_srs);
		insertValues.put("derniere_miseajour", curDate.format(dateN));		
		// Add datas to the database
		return database.insert("statistiques", null, insertValues);
	}
	
	public StatsDao open() {
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this;
	}
	
	public void updateStats(long id, String login, String ranking, String ranking_curve, String ranking_score, String study_hiragana, String study_katakana, String study_kanji, String study_lists_srs) {
		// Create format
		DateFormat curDate = new SimpleDateFormat("yyyy-MM-dd");
		Date dateN = new Date();
		
		ContentValues editValues = new ContentValues();
		editValues.put("classement", ranking);
		editValues.put("niveau_ceinture", ranking_curve);
		editValues.put("points", ranking_score);
		editValues.put("hiragana_appris", study_hiragana);
		editValues.put("katakana_appris", study_katakana);
		editValues.put("kanji_apprus", study_kanji);
		editValues.put("mots_appris", study_lists_srs);
		editValues.put("derniere_miseajour", curDate.format(dateN));
	
		// login is not changed. If no row has this id, nothing is written and no row is created.
		database.update("statistiques", editValues, "_id=" + (id), null);
	}
}
