/*
 * Keeps one quiz answer record per lesson in lessons_quiz_reponses. insertAnswer() writes the
 * current attempt under an id derived from the lesson, replacing any earlier record.
 * importFromJson() writes records from a JSON array with INSERT OR REPLACE, keeping the _id values
 * found in the data. getAllAnswers() reads them all back, ordered by lesson. open() must run
 * first; resetDatabase() calls the helper's closeDatabase2.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access object for "lessons_quiz_reponses" table.
 */
public class QuizAnswerDao {

    public final Context context;
    public SQLiteDatabase db;

    public QuizAnswerDao(Context context) {
        this.context = context;
    }

    public void resetDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllAnswers() {
        Cursor c;
        c = db.query("lessons_quiz_reponses", null, null, null, null, null, "leconId");

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public long insertAnswer(long lessonId, String responsesText, int points, int points_max) {
        // This guard turns a missing open() into a clear exception before the ContentValues are
        // built.
        if (db == null) {
            throw new IllegalStateException("Database is not open");
        }

        long rowId = 0;
        ContentValues cv = new ContentValues();

        // Deriving _id from the lesson keeps one row per lesson. For lesson 12 the key is -12, so
        // a second answer for lesson 12 replaces the first under CONFLICT_REPLACE.
        cv.put("_id", -lessonId);
        cv.put("leconId", lessonId);
        cv.put("passage", 1);
        // A null answer text is stored as an empty string rather than NULL.
        cv.put("reponses", (responsesText != null) ? responsesText : "");
        cv.put("points", points);
        cv.put("points_max", points_max);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        cv.put("date_insertion", dateStr);

        //insert or update: return rowId or -1 if failure
        rowId = db.insertWithOnConflict("lessons_quiz_reponses", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        return rowId;
    }

    public QuizAnswerDao open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    // ------------------------------------------------------------------------------------------------------------

    /**
     * Import quiz answers from the "lecons_quiz" array of the given JSON object
     */
    public void importFromJson(JSONObject parent) {
        // instanceof is false for null, so a null parent simply returns.
        if (!(parent instanceof JSONObject)) return;

        try {
            JSONArray results = parent.has("lecons_quiz") ? parent.getJSONArray("lecons_quiz") : null;

            // Also covers a parent without "lecons_quiz", because results is null in that case.
            // Array entries that are not objects are skipped by the check inside the loop.
            if (!(results instanceof JSONArray)) return;

            // Iterating JSON Array items
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.optJSONObject(i);
                if (!(item instanceof JSONObject)) continue;

                // Insert single item
                String query = "INSERT OR REPLACE INTO lessons_quiz_reponses(_id, leconId, passage, reponses, points, points_max,date_insertion)" + "  VALUES (?,?,?,?,?,?,?);";
                // getLong, getInt and getString throw if a key is missing or has the wrong type.
                // The catch is outside the loop, so rows written before the bad item stay and
                // everything after it is skipped.
                db.execSQL(query, new Object[]{item.getLong("_id"), item.getLong("leconId"), item.getInt("passage"), item.getString("reponses"), item.getInt("points"), item.getInt("points_max"), item.getString("date_insertion")});

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
