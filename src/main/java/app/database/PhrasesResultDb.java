package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps the dorbeno_results table, in the same way as the speed result adapter. open() must run
 * before any query, because db stays null until then.
 */
public class PhrasesResultDb {
    public final Context context;

    public SQLiteDatabase db;

    public PhrasesResultDb(Context ctx) {
        this.context = ctx;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Fetch a value from its ID
     *
     * @param rowId
     * @return Cursor
     */
    public Cursor fetchById(long rowId) {
        // The cursor is empty, not null, when no row has this id.
        Cursor mCursor = db.query(true, "dorbeno_results", null, "_id=" + rowId, null, null, null, "_id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch results that have a hash
     *
     * @return Cursor
     */
    public Cursor fetchWithHash() {
        Cursor mCursor;
        // A NULL hash also fails the <> test, so only non-empty hashes are returned.
        String where = "hash<> \"\"";

        mCursor = db.query(true, "dorbeno_results", null,
                where, null, null, null, "_id", null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Insert a phrase quiz result.
     *
     * @return rowId or -1 if failed
     */
    public long insertResult(int right, int wrong, int total, int source, int destination, int answering_mode, int difficulty, String questions_answers) {
        // Same timestamp layout as the other result tables, so date() and text ordering work on
        // date_insert.
        SimpleDateFormat sqlformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = new Date();

        ContentValues initialValues = new ContentValues();

        initialValues.put("right", right);
        initialValues.put("wrong", wrong);
        initialValues.put("total", total);
        initialValues.put("source", source);
        initialValues.put("destination", destination);
        initialValues.put("answering_mode", answering_mode);
        initialValues.put("difficulty", difficulty);
        initialValues.put("questions_answers", questions_answers);
        initialValues.put("date_insert", sqlformat.format(d));

        // Returns the new row id, or -1 if the insert fails.
        return db.insert("dorbeno_results", null, initialValues);
    }

    public PhrasesResultDb open() {
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void updateHash(long rowId, String hash) {
        String sqlQuery =
                "UPDATE dorbeno_results " +
                        "SET hash = ? " +
                        "WHERE _id = " + rowId;
        // The hash is bound as an argument. rowId adds only digits.
        db.execSQL(sqlQuery, new Object[]{hash});
    }
}
