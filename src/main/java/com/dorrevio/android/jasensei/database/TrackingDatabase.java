package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.Cursor;

import app.database.VocabularyListDao;

/** The vocabulary word lists (vocabulary_listes) whose words are learnt and tracked. */
public class TrackingDatabase extends VocabularyListDao {

    public TrackingDatabase(Context context) {
        super(context);
    }

    public TrackingDatabase open() {
        open2();
        return this;
    }

    /** Releases the shared connection taken by open(). */
    public void close() {
        invalidateCache();
    }

    /** The list row of the given id, on its first row. */
    public Cursor getList(long id) {
        return findById(id);
    }
}
