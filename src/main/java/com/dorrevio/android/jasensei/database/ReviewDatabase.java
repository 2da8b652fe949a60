package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.Cursor;

import app.database.VocabularyTrackingDao;

/** Today's vocabulary review: the tracked words that are due. */
public class ReviewDatabase extends VocabularyTrackingDao {

    public ReviewDatabase(Context context) {
        super(context);
    }

    public ReviewDatabase open() {
        open2();
        return this;
    }

    /** The words (motId) due today for the skill: 0 recognition, 1 writing. */
    public Cursor getReviewWords(int skill) {
        return database.query(tableName(), new String[]{"motId"},
                competenceFilter(skill) + " AND " + buildDueExpression("next_due_ts", System.currentTimeMillis()),
                null, null, null, buildOrderClause());
    }
}
