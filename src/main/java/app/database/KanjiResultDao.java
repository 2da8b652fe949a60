/*
 * Stores quiz results in the kanji_results table and later marks them with a hash or reads them
 * back. open() must run first, because every other method uses the database field it assigns from
 * the shared DatabaseHelper. close() hands the connection back through that same helper. Each
 * query returns a cursor already moved to its first row.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KanjiResultDao
{
    public final Context context;
    public SQLiteDatabase database;

    public KanjiResultDao(Context context)
    {
        this.context = context;
    }

    /**
     * Returns this so a caller can chain new KanjiResultDao(ctx).open() and then make a call on
     * the result.
     */
    public KanjiResultDao open()
    {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void close()
    {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public long insertResult(int right, int wrong, int total, int source, int destination,
        int answeringMode, int difficulty, String questionsAnswers)
    {
        // Locale.US keeps the digits ASCII on every device, and the fixed-width pattern makes the
        // stored text sort in time order; the time is the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        ContentValues contentValues = new ContentValues();
        contentValues.put("right", right);
        contentValues.put("wrong", wrong);
        contentValues.put("total", total);
        contentValues.put("source", source);
        contentValues.put("destination", destination);
        contentValues.put("answering_mode", answeringMode);
        contentValues.put("difficulty", difficulty);
        contentValues.put("questions_answers", questionsAnswers);
        contentValues.put("date_insert", dateFormat.format(date));

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert("kanji_results", null, contentValues);
    }

    public Cursor getUnansweredResults()
    {
        // Selects the distinct rows whose hash compares unequal to the empty value, ordered by
        // _id; rows whose hash is NULL fail the <> test and are left out.
        Cursor cursor = database.query(true, "kanji_results", null,
            "hash<> \"\"", null, null, null,
            "_id", null);

        if (cursor != null)
        {
            // On an empty result moveToFirst returns false and leaves no current row, so callers
            // must check getCount before reading columns.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public void updateHash(long resultId, String hash)
    {
        // The hash is bound as a parameter, while resultId is a long, so the concatenated text can
        // only be digits or a minus sign.
        String updateQuery =
            "UPDATE kanji_results" +
            " SET hash = ? " +
            "WHERE _id = " + resultId;

        database.execSQL(updateQuery, new Object[] { hash });
    }

    public Cursor getResultById(long resultId)
    {
        Cursor cursor = database.query(true, "kanji_results", null,
            "_id=" + resultId, null, null, null,
            "_id", null);

        if (cursor != null)
        {
            cursor.moveToFirst();
        }

        return cursor;
    }
}
