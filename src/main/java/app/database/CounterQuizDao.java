/*
 * Reads counter quiz data by joining counter_vocabulary_usages with vocabulary and counters, using
 * one shared database handle. open() must be called first to set database from DatabaseHelper,
 * because every query method uses it directly. buildUsageQuery gives the three usage-cursor
 * methods one column layout, and quizAccessFilter narrows results to counters with a non-blank
 * kanji_numeric unless the module preference reads 1. Cursor methods return their cursor already
 * moved to the first row and leave it open for the caller. The id-list methods read their cursor
 * to the end and close it.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.prefs.AppPreferences;

import java.util.ArrayList;

public final class CounterQuizDao {
	public final Context context;
	/**
	 * Null until open() runs; notifyChanged closes the helper's handle, so open() must be called
	 * again before the next query.
	 */
	public SQLiteDatabase database;

	public CounterQuizDao(Context context) {
		this.context = context;
	}

	@SuppressWarnings("ConstantConditions")
	public final String quizAccessFilter(String counterIdColumn) {
		// Returns an SQL boolean fragment for a WHERE or CASE. With the module flag at 1, "1=1"
		// lets every counter through. Otherwise only ids whose counters row has a non-blank
		// kanji_numeric pass, with NULL read as empty. The column argument is pasted in raw, e.g.
		// "u.counter_id".
		if (isModuleInstalled()) {
			return "1=1";
		}
		return counterIdColumn + " IN (SELECT _id FROM counters WHERE TRIM(IFNULL(kanji_numeric, ''))<>'')";
	}

	public final String buildUsageQuery(String where, String orderBy) {
		// where and orderBy are pasted in unescaped, so any ? in where must be bound by the
		// rawQuery arguments. Usage columns are renamed with a usage_ prefix so they stay apart
		// from the v.* columns such as v._id.
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		builder.append("v.*, ");
		builder.append("u._id AS usage_id, ");
		builder.append("u.vocabulary_id AS usage_vocabulary_id, ");
		builder.append("u.counter_id AS usage_counter_id, ");
		builder.append("u.is_primary AS usage_is_primary, ");
		builder.append("u.quiz_enabled AS usage_quiz_enabled, ");
		builder.append("u.ambiguity_level AS usage_ambiguity_level, ");
		builder.append("u.priority AS usage_priority, ");
		builder.append("u.difficulty AS usage_difficulty, ");
		builder.append("u.image_asset AS usage_image_asset, ");
		builder.append("u.note_en AS usage_note_en, ");
		builder.append("u.note_fr AS usage_note_fr ");
		builder.append("FROM counter_vocabulary_usages u ");
		builder.append("INNER JOIN vocabulary v ON v._id=u.vocabulary_id ");
		builder.append("WHERE ").append(where).append(" ");
		builder.append("ORDER BY ").append(orderBy);
		return builder.toString();
	}

	public void notifyChanged() {
		DatabaseHelper.getInstance(context).closeDatabase2();
	}

	@SuppressWarnings("ConstantConditions")
	public ArrayList<Long> getCounterIdsForVocabulary(long vocabularyId) {
		ArrayList<Long> counterIds = new ArrayList<>();
		// distinct=true gives one id per counter even when the word has several usage rows for it,
		// in ascending order.
		Cursor cursor = database.query(true,
				"counter_vocabulary_usages",
				new String[]{"counter_id"},
				"vocabulary_id=?",
				new String[]{String.valueOf(vocabularyId)},
				null,
				null,
				"counter_id ASC",
				null);
		if (cursor != null) {
			// Placing the cursor before the first row lets the moveToNext loop read row one
			// instead of skipping it.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				counterIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("counter_id")));
			}
			cursor.close();
		}
		return counterIds;
	}

	@SuppressWarnings("ConstantConditions")
	public Cursor getRandomQuizUsage() {
		// No LIMIT is set, so the cursor holds every quiz-enabled usage in shuffled order, and the
		// caller reads the first row. No access filter is applied here.
		Cursor cursor = database.rawQuery(buildUsageQuery("u.quiz_enabled=1", "RANDOM()"), null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	@SuppressWarnings("ConstantConditions")
	public Cursor getQuizUsagesForCounter(long counterId) {
		// Has no quiz_enabled or access filter. Ordering by priority, then _id, keeps the order
		// stable when priorities tie.
		Cursor cursor = database.rawQuery(buildUsageQuery("u.counter_id=?", "u.priority ASC, u._id ASC"), new String[]{String.valueOf(counterId)});
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	@SuppressWarnings("ConstantConditions")
	public ArrayList<Long> getQuizCounterIds() {
		ArrayList<Long> counterIds = new ArrayList<>();
		// Unlike getQuizCounters and filterQuizCounterIds, this list ignores quizAccessFilter.
		Cursor cursor = database.query(true,
				"counter_vocabulary_usages",
				new String[]{"counter_id"},
				"quiz_enabled=1",
				null,
				null,
				null,
				"counter_id ASC",
				null);
		if (cursor != null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				counterIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("counter_id")));
			}
			cursor.close();
		}
		return counterIds;
	}

	@SuppressWarnings("ConstantConditions")
	public Cursor getQuizCounters() {
		// One row per counter, with a sample vocabulary that preferably has an image.
		String accessFilter = quizAccessFilter("c._id");
		// quiz_image_count counts joined usage rows, not distinct words. A row counts when its
		// image_asset is non-blank or its vocabulary im is above 0, and a missing vocabulary row
		// gives NULL im, which IFNULL turns into 0.
		String baseSQL = "SELECT " +
				"c.*, " +
				"COUNT(DISTINCT u.vocabulary_id) AS quiz_word_count, " +
				"SUM(CASE WHEN TRIM(IFNULL(u.image_asset, ''))<>'' OR IFNULL(v.im, 0)>0 THEN 1 ELSE 0 END) AS quiz_image_count, " +
				// The subquery picks first a vocabulary entry that has an image, otherwise any quiz-enabled one.
				"(SELECT u2.vocabulary_id " +
				"FROM counter_vocabulary_usages u2 " +
				"LEFT JOIN vocabulary v2 ON v2._id=u2.vocabulary_id " +
				"WHERE u2.quiz_enabled=1 AND u2.counter_id=c._id " +
				"ORDER BY CASE WHEN TRIM(IFNULL(u2.image_asset, ''))<>'' OR IFNULL(v2.im, 0)>0 THEN 0 ELSE 1 END, u2.is_primary DESC, u2.priority ASC, u2._id ASC " +
				"LIMIT 1) AS quiz_sample_vocabulary_id, ";

		// With the module installed, every counter is accessible and rows sort by the language's
		// category column, then by romaji.
		if (isModuleInstalled()) {
			baseSQL += "1 AS quiz_accessible " +
				"FROM counter_vocabulary_usages u " +
				"INNER JOIN counters c ON c._id=u.counter_id " +
				"LEFT JOIN vocabulary v ON v._id=u.vocabulary_id " +
				"WHERE u.quiz_enabled=1 " +
				"GROUP BY u.counter_id " +
				"ORDER BY c." + getCategoryColumn() + " ASC, c.romaji ASC";
		} else {
			// The CASE gives each group 1 or 0. A counter with blank kanji_numeric gets 0, and the
			// DESC sort places it after every accessible counter.
			baseSQL += "CASE WHEN " + accessFilter + " THEN 1 ELSE 0 END AS quiz_accessible " +
				"FROM counter_vocabulary_usages u " +
				"INNER JOIN counters c ON c._id=u.counter_id " +
				"LEFT JOIN vocabulary v ON v._id=u.vocabulary_id " +
				"WHERE u.quiz_enabled=1 " +
				"GROUP BY u.counter_id " +
				"ORDER BY quiz_accessible DESC, c.romaji ASC";
		}
		Cursor cursor = database.rawQuery(baseSQL, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	@SuppressWarnings("ConstantConditions")
	public Cursor getQuizUsagesForCounters(ArrayList<Long> counterIds) {
		// Empty or null input returns a null cursor rather than an empty one, so callers must
		// check for null.
		if (counterIds == null || counterIds.size() == 0) {
			return null;
		}
		// Ids are joined into a literal list, e.g. [3, 7] gives "u.counter_id IN (3,7)". Long
		// values print as plain digits, so no quoting is needed.
		String where = "u.quiz_enabled=1 AND u.counter_id IN (" + TextUtils.join(",", counterIds) + ") AND " + quizAccessFilter("u.counter_id");
		Cursor cursor = database.rawQuery(buildUsageQuery(where, "RANDOM()"), null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	@SuppressWarnings({"ConstantConditions", "Java8ListReplaceAll"})
	public ArrayList<Long> filterQuizCounterIds(ArrayList<Long> counterIds) {
		ArrayList<Long> filtered = new ArrayList<>();
		if (counterIds == null || counterIds.size() == 0) {
			return filtered;
		}
		// Drops nulls and repeats but keeps first-seen order, e.g. [5, null, 2, 5] gives [5, 2].
		// contains makes this quadratic in list length.
		ArrayList<Long> unique = new ArrayList<>();
		for (Long counterId : counterIds) {
			if (counterId != null && !unique.contains(counterId)) {
				unique.add(counterId);
			}
		}
		if (unique.size() == 0) {
			return filtered;
		}
		String query = "SELECT DISTINCT u.counter_id " +
				"FROM counter_vocabulary_usages u " +
				"WHERE u.quiz_enabled=1 AND u.counter_id IN (" + TextUtils.join(",", unique) + ") " +
				"AND " + quizAccessFilter("u.counter_id");
		ArrayList<Long> availableCounterIds = new ArrayList<>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				availableCounterIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("counter_id")));
			}
			cursor.close();
		}
		// The result is built by walking unique, not the query rows, so the caller's order
		// survives, e.g. unique [5, 2, 9] with available {2, 5} gives [5, 2].
		for (Long counterId : unique) {
			if (availableCounterIds.contains(counterId) && !filtered.contains(counterId)) {
				filtered.add(counterId);
			}
		}
		return filtered;
	}

	public final String getCategoryColumn() {
		// Only "fr" picks categorie_fr; every other language falls back to categorie_en. The
		// result is pasted into ORDER BY as a column name.
		return AppPreferences.getLanguage(context).equals("fr") ? "categorie_fr" : "categorie_en";
	}

	public final boolean isModuleInstalled() {
		// A missing key reads as 0, which counts as not installed.
		return AppPreferences.getPreferences(context, "counters_module_prefs").getInt("module_installed", 0) == 1;
	}

	public CounterQuizDao open() {
		// Returns this so calls can chain, e.g. new CounterQuizDao(ctx).open().getQuizCounters().
		database = DatabaseHelper.getInstance(context).openDatabase2();
		return this;
	}
}
