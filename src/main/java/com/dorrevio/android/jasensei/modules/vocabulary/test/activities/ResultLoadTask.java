package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.database.StatsDatabase;

import app.export.DataExporter;

/**
 * Marks the shown result for sending to the web service: its row in vocabulary_results gets the
 * hash built from its id and its right and wrong counts, which makes it one of the results the
 * data exporter sends.
 */
class ResultLoadTask extends AsyncTask<Void, Void, Void> {
    private final Result result;
    private final Context context;

    ResultLoadTask(Result result, Context context) {
        this.result = result;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long resultId = result.getIntent().getLongExtra("resultId", 0L);
        if (resultId <= 0) {
            return null;
        }
        StatsDatabase store = new StatsDatabase(context);
        store.open();
        Cursor cursor = store.getResult(resultId);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                int right = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
                int wrong = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
                String hash = new DataExporter(context).buildHash(resultId, right, wrong);
                if (hash != null) {
                    store.updateHash(resultId, hash);
                }
            }
            cursor.close();
        }
        store.close();
        return null;
    }
}
