package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.database.KanaResultDao;
import app.export.DataExporter;

/**
 * Marks the shown result for sending to the web service: its row in kana_results gets the hash
 * built from its id and its right and wrong counts, which makes it one of the results the data
 * exporter sends.
 */
class ResultUpdateTask extends AsyncTask<Void, Void, Void> {
    private final Result result;
    private final Context context;

    ResultUpdateTask(Result result, Context context) {
        this.result = result;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long resultId = result.getIntent().getLongExtra("resultId", 0L);
        if (resultId <= 0) {
            return null;
        }
        KanaResultDao store = new KanaResultDao(context);
        store.open();
        Cursor cursor = store.getResultById(resultId);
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
        store.resetHelper();
        return null;
    }
}
