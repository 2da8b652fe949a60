/*
 * Pulls the user's kana progression from the server and applies it to the local list database,
 * then records the chosen list id and the sync time in shared preferences. startSync cancels any
 * running task and starts a new AsyncTask. Its onPreExecute opens the DAO on the starting thread,
 * doInBackground fetches the JSON array and hands it to importProgression, and onPostExecute or
 * onCancelled releases the DAO and drops the context. The sync date is written only when the
 * import reports full success.
 */
package app.kana;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.database.KanaSpdrdgListDao;
import app.export.RemoteManager;
import app.prefs.AppPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorrevio.android.jasensei.models.sync.gson.KanaSpdRdgProgressionItem;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Syncs kana speed reading progression with the server.
 */
public class KanaProgressSync {

    public SharedPreferences prefs;
    /**
     * Holds the most recent task so a later startSync can cancel it; it is not cleared when the
     * task finishes.
     */
    public SyncProgressionTask currentTask = null;

    public KanaProgressSync(Context context) {
        prefs = AppPreferences.getPreferences(context, "kana_module_prefs");
    }

    /**
     * Static entry points used by the inner task; they only forward to the given instance.
     */
    public static boolean applyProgression(KanaProgressSync sync, KanaSpdrdgListDao progress, JSONArray apiresponse) {
        return sync.importProgression(progress, apiresponse);
    }

    public static void saveSyncDate(KanaProgressSync sync) {
        sync.saveLastSyncDate();
    }

    /**
     * Sync progression list with server
     */
    public void startSync(Context context) {
        if (currentTask != null) {
            // cancel(true) also interrupts the worker thread; the old task then gets onCancelled
            // instead of onPostExecute and releases its own DAO there.
            currentTask.cancel(true);
        }
        currentTask = new SyncProgressionTask(context, 2);
        currentTask.execute();
    }

    /**
     * Inner AsyncTask for sync operations
     */
    public class SyncProgressionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Passed as 2 by startSync; in this class it appears only in the error log message.
         */
        public int direction;
        public Context context;
        public KanaSpdrdgListDao progress;

        public SyncProgressionTask(Context context, int direction) {
            this.context = context;
            this.progress = null;
            this.direction = direction;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progress = new KanaSpdrdgListDao(context);
            // Created and opened before the background step runs; onPostExecute or onCancelled is
            // where it is released.
            progress.open();
        }

        @Override
        public void onPostExecute(Boolean result) {
            context = null;
            if (progress != null) {
                progress.resetHelper();
            }
            progress = null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            context = null;
            if (progress != null) {
                progress.resetHelper();
            }
            progress = null;
        }

        /**
         * Déroulement de la synchro, peut être interrompu par une annulation du user
         */
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Cancellation is checked before and after the network fetch, so a task cancelled
                // during the fetch skips the import; any exception is logged and reported as
                // false.
                if (context == null || progress == null || isCancelled()) return false;
                final JSONArray apiresponse = RemoteManager.fetchCompletedKanaIds(context);
                if (apiresponse != null && context != null && progress != null && !isCancelled()) {
                    if (KanaProgressSync.applyProgression(KanaProgressSync.this, progress, apiresponse)) {
                        KanaProgressSync.saveSyncDate(KanaProgressSync.this);
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                Log.e("KanaSpdRdgProgressSync > SyncProgressionDataWithServerAsyncTask", "Error during doInBackground, direction = " + direction, e);
                return false;
            }

        }
    }

    public final boolean importProgression(KanaSpdrdgListDao progress, JSONArray apiresponse) {

        // A null or empty response changes nothing: no DAO update and no preference write.
        if (apiresponse == null || apiresponse.length() == 0) {
            return false;
        }

        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<KanaSpdRdgProgressionItem>>() {
        }.getType();

        ArrayList<KanaSpdRdgProgressionItem> newitems;

        try {
            newitems = gson.fromJson(apiresponse.toString(), type);
        } catch (JsonSyntaxException j) {
            j.printStackTrace();
            return false;
        }

        boolean success = true;
        // Starts at Long.MIN_VALUE so the first item's list id always becomes the running maximum.
        long highestItem = Long.MIN_VALUE;

        int count = 0;

        for (KanaSpdRdgProgressionItem item : newitems) {

            // Importer la liste en local
            if (item.getListId() > highestItem) {
                // The maximum is taken before updateCells runs, so an item whose update fails
                // still counts toward the new state.
                highestItem = item.getListId();
            }

            if (progress.updateCells(item.getListId(), item.getLevels())) {
                count++;
                // The count is checked after incrementing, so at most 601 items are applied before
                // the loop stops.
                if (count > 600) break;
            } else {
                // A failed update stops the loop but earlier items stay applied. The state and
                // preference below are still written, and the method returns false so no sync date
                // is saved.
                success = false;
                break;
            }

        }

        long newState = highestItem + 1; // passer à l'item suivant
        progress.updateState(2, newState);

        // Sauvegarder la sélection en local
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Only the preference is capped at 106; the DAO state keeps the uncapped value. With
            // highest id 40 both get 41, while with 120 the state gets 121 and the preference 106.
            if (newState > 106) {
                newState = 106;
            }
            editor.putLong("kana_spdrdg_setup_selected_list_id", newState);
            editor.apply();
        }

        return success;
    }

    public final String formatSyncDate() {
        // Formats in the Europe/Paris zone whatever the device's zone is, to minute precision.
        SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        syncDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        Date date = new Date();
        return syncDateFormat.format(date);
    }

    /**
     * Save the last successful synchronization date locally.
     */
    public final void saveLastSyncDate() {
        SharedPreferences.Editor editor = prefs.edit();
        String date = formatSyncDate();
        editor.putString("kana_spdrdg_sync_last_server_sync_date", date);
        // apply writes the preference asynchronously, so the value is visible in memory at once
        // but may reach disk later.
        editor.apply();
    }
}
