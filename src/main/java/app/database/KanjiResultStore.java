/*
 * Writes quiz results to kanji_results with an insertion timestamp, sets a row's hash by id, and
 * reads rows back as cursors already moved to their first row. open() fills the database field
 * from the shared DatabaseHelper and must come before any other call. close() returns the
 * connection through that helper.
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

public class KanjiResultStore
{
	// Database fields
	public SQLiteDatabase database;

	public final Context c;

	public KanjiResultStore(Context pCtx)
	{
		this.c = pCtx;
	}

	public KanjiResultStore open()
	{
		database = DatabaseHelper.getInstance(c).openDatabase2();
		return this;
	}

	public void close()
	{
		DatabaseHelper.getInstance(c).closeDatabase2();
	}

	/**
	 * The first argument, result, is written to the right column; the method returns the new row
	 * id, or -1 if the insert fails.
	 */
	public long insertResult(int result, int wrong, int total, int quiz_source, int quiz_destination, int answering_mode, int difficulty, String questions_answers) 
    {
    	// Locale.US and the fixed-width pattern give ASCII text that sorts in time order, taken in
    	// the device's default time zone.
    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    	Date date = new Date();
    	
    	ContentValues values = new ContentValues();
        values.put("right", result);
        values.put("wrong", wrong);
        values.put("total", total);
        values.put("source", quiz_source);
        values.put("destination", quiz_destination);
        values.put("answering_mode", answering_mode);
        values.put("difficulty", difficulty);
        values.put("questions_answers", questions_answers);
        values.put("date_insert", dateFormat.format(date));

        return database.insert("kanji_results", null, values);
    }

	public Cursor getUnansweredResults() 
    {
		// Keeps only rows whose hash compares unequal to the empty value, so rows with a NULL hash
		// are also excluded; rows come back in _id order.
		Cursor mCursor = database.query(true, "kanji_results", null, 
    			"hash<> \"\"", null, null, null, "_id", null);
		
    	if (mCursor != null) 
    	{
    		// An empty cursor has no current row after moveToFirst, so callers should check
    		// getCount before reading.
    		mCursor.moveToFirst();
    	}

    	return mCursor;
    }
	
	public void updateHash(long quiz_id, String hash) 
    {
		// Only hash is bound as a parameter; quiz_id is concatenated, which is safe to do because
		// a long renders as digits only.
		String query = "UPDATE kanji_results" +
				" SET hash = ?" +
				" WHERE _id = " + quiz_id;
		
		database.execSQL(query, new Object[] { hash });
    }

	public Cursor getResultById(long pId)
	{
		// Filters on _id, so at most one row matches when _id is the table's key.
		Cursor mCursor = database.query(true, "kanji_results", null,
	    		"_id=" + pId, null, null, null, "_id", null);
		
	    if (mCursor != null) 
	    {
	        mCursor.moveToFirst();
	    }

	    return mCursor;
	}
}
