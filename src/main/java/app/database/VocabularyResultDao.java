/*
 * Stores rows of right, wrong and total counts, source, destination, answering mode, difficulty
 * and questions_answers text in vocabulary_results. It reads them back by id or by hash, through a
 * handle that open stores in database. insertResult stamps each row with the current time, and
 * updateHash writes a hash onto an existing row. The class does not implement Resettable and has
 * no reset.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VocabularyResultDao {

    public SQLiteDatabase database;
    public final Context context;

    public VocabularyResultDao(Context context) {
        this.context = context;
    }

    public void invalidateCache() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findById(long id) {
        Cursor cursor = database.query(true, "vocabulary_results", null, "_id=" + id,
                null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findAllWithHash() {
        // Rows with a NULL hash are never returned, because a <> comparison with NULL is not true
        // in SQLite.
        Cursor cursor = database.query(true, "vocabulary_results", null,
                "hash<> \"\"", null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertResult(int nbrGood, int nbrWrong, int nbrTotal, int source, int dest,
                             int answerMode, int difficulty, String qa) {
        // The date is formatted as yyyy-MM-dd HH:mm:ss with Locale.US, so the digits stay ASCII
        // whatever the device locale. The time zone is the default one.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        ContentValues initialValues = new ContentValues();
        initialValues.put("right", nbrGood);
        initialValues.put("wrong", nbrWrong);
        initialValues.put("total", nbrTotal);
        initialValues.put("source", source);
        initialValues.put("destination", dest);
        initialValues.put("answering_mode", answerMode);
        initialValues.put("difficulty", difficulty);
        initialValues.put("questions_answers", qa);
        initialValues.put("date_insert", dateFormat.format(date));
        // Returns the new row id, or -1 when the insert fails.
        return database.insert("vocabulary_results", null, initialValues);
    }

    public VocabularyResultDao open() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }

    public void updateHash(long id, String token) {
        // The token is bound as an argument, and String.valueOf stores a null token as the text
        // null. The id is concatenated.
        String sql = "UPDATE vocabulary_results SET hash = ? WHERE _id = " + id;
        database.execSQL(sql, new Object[]{String.valueOf(token)});
    }
}
