package com.dorrevio.android.jasensei.models.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultVerb;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;

import app.database.VerbFlectionDao;
import app.database.VerbResultDao;

import app.export.RemoteManager;

import app.verb.ReviewStats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service to perform syncing of user verb results off-thread.
 */
public class VerbsSyncService extends JobIntentService {

    /**
     * These are non-null only between initHelpers and releaseHelpers. processSyncResults and
     * collectSyncTags dereference database, so calling them outside that window throws
     * NullPointerException.
     */
    public VerbResultDao database;
    public VerbFlectionDao remoteSync;

    /**
     * Free up database helpers
     */
    private void releaseHelpers() {
        // Each helper is reset and then nulled. The null checks let this run even when a helper
        // was never created.
        if (database != null) database.resetDatabase();
        database = null;
        if (remoteSync != null) remoteSync.resetDatabase();
        remoteSync = null;
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void startSync(Context context, Intent work) {
        JobIntentService.enqueueWork(context, VerbsSyncService.class, 8243694, work);
    }

    /**
     * Instantiate database helpers
     */
    private void initHelpers() {
        database = new VerbResultDao(this);
        database.open();
        remoteSync = new VerbFlectionDao(this);
        remoteSync.open();
    }

    /**
     * On work to do action for job
     *
     * @param intent Intent from queue
     */
    @Override
    public void onHandleWork(Intent intent) {

        // When syncing is not allowed, nothing is opened or fetched.
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            // Helpers must be open first, because collectSyncTags reads database to build the
            // fetch request.
            initHelpers();
            try {
                //process fetched results if any and sync with main database
                processSyncResults();
            } finally {
                //done
                releaseHelpers();
            }
        }
    }

    /**
     * Process synced info to continue syncing/import in to local database
     */
    public final void processSyncResults() {
        // A null response means nothing is imported and scores are left untouched.
        JSONObject json = RemoteManager.fetchUnsyncedVerbResults(this, collectSyncTags());

        if (json != null) {
            try {
                // getJSONArray throws when "data" is missing or is not an array. The catch below
                // only prints the error.
                if (json.getJSONArray("data").length() > 0) {
                    boolean updated = false;
                    SyncResultVerb currentResult;
                    for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                        Gson gson = new Gson();
                        // Gson keeps field initialisers for absent keys, but an explicit JSON null
                        // sets the field to null, hence the checks below.
                        currentResult = gson.fromJson(String.valueOf(json.getJSONArray("data").get(i)), SyncResultVerb.class);
                        //set data
                        String inflection_code = currentResult.getInflection_code() != null ? currentResult.getInflection_code() : "";
                        int right = currentResult.getRight();
                        int wrong = currentResult.getWrong();
                        String wrong_word_ids = currentResult.getWrong_word_ids() != null ? currentResult.getWrong_word_ids() : "";
                        String sync_tag = currentResult.getSync_tag() != null ? currentResult.getSync_tag() : "";
                        String date = currentResult.getDate() != null ? currentResult.getDate() : "";
                        // only import results that have code, tag and date
                        if (inflection_code.length() > 0 && sync_tag.length() > 0 && date.length() > 0) {
                            database.insertResultWithDate(inflection_code, right, wrong, wrong_word_ids, sync_tag, date);
                            updated = true;
                        }
                    }
                    // Scores are recomputed once, and only if at least one row was inserted. An
                    // exception mid-loop keeps the earlier inserts but skips this.
                    if (updated) {
                        if (database != null) ReviewStats.computeScorePercentages(database, remoteSync);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collect the unique sync tags of stored results to build up the request to the server
     *
     * @return arraylist of string tags
     */
    public final ArrayList collectSyncTags() {
        ArrayList<String> syncTags = new ArrayList<>();
        Cursor cursor;
        cursor = database.getRecentResults(null);
        //start traversing cursor and extract unique sync tags
        if (cursor != null && cursor.getCount() > 0) {
            // This places the cursor before the first row, so moveToNext starts at row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // This throws if the cursor has no "sync_tag" column.
                int columnIndex = cursor.getColumnIndexOrThrow("sync_tag");
                String syncTag = cursor.getString(columnIndex);
                // Null and empty tags are skipped. Duplicates are removed by a linear contains,
                // and first-seen order is kept.
                if (syncTag != null && syncTag.length() > 0 && !syncTags.contains(syncTag)) {
                    syncTags.add(syncTag);
                }
            }
        }
        //close cursor
        if (cursor != null) cursor.close();

        return syncTags;
    }

}
