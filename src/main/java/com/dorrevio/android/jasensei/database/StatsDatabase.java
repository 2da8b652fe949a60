package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.Cursor;

import app.database.VocabularyResultDao;

/** The results of the vocabulary tests (vocabulary_results). */
public class StatsDatabase extends VocabularyResultDao {

    public StatsDatabase(Context context) {
        super(context);
    }

    /** The result row of the given id, on its first row. */
    public Cursor getResult(Long resultId) {
        return findById(resultId.longValue());
    }

    /** Releases the shared connection taken by open(). */
    public void close() {
        invalidateCache();
    }
}
