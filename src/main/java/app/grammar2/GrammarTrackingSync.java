/*
 * Keeps a queue of grammar tracking changes in shared preferences and syncs it with a remote
 * service on a background AsyncTask. trackItem adds or updates an entry in the queue. syncPending
 * pushes the queue and applies the server's reply, while syncAll fetches the server's items and
 * applies them through GrammarDao. Both use one asyncTask field, so starting either cancels the
 * task in progress. After a fully applied round, the pushed entries leave the queue and the last
 * update time is saved.
 */
package app.grammar2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrevio.android.jasensei.models.sync.gson.GrammarTrackingItem;

import java.util.TimeZone;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.database.GrammarDao;
import app.prefs.AppPreferences;
import app.export.RemoteManager;

import org.json.JSONArray;
import org.json.JSONException;

public class GrammarTrackingSync
{
    public SharedPreferences preferences;
    /**
     * Holds the task started most recently; each sync call replaces it.
     */
    public SendTrackingDataTask asyncTask = null;

    public GrammarTrackingSync(Context context) {
        preferences = AppPreferences.getPreferences(context, "grammar_module_prefs");
    }

    public void syncAll(Context context)
    {
        // A cancelled task fails its remaining isCancelled checks and ends through onCancelled
        // rather than onPostExecute.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        asyncTask = new SendTrackingDataTask(context, 2);
        asyncTask.execute();
    }

    public class SendTrackingDataTask extends AsyncTask<Void, Void, Boolean>
    {
        public Context context;
        public GrammarDao dao;
        public int direction;

        /**
         * Var direction
         *  1 = sync from client to server
         *  2 = sync from server to client
         */
        public SendTrackingDataTask(Context context, int direction)
        {
            this.context = context;
            this.dao = null;
            this.direction = direction;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // The dao is opened before the background step runs. doInBackground does nothing if it
            // is still null.
            this.dao = new GrammarDao(this.context);
            this.dao.open();
        }

        @Override
        public Boolean doInBackground(Void... params)
        {
            JSONArray syncItems;
            JSONArray sentItems = null;
            boolean retVal = false;
            try {
                if (this.context != null && this.dao != null && !isCancelled()) {
                    if (direction == 1) {
                        // The exact snapshot that is sent is kept, so only those entries are
                        // removed from the queue afterwards.
                        sentItems = getPendingItems();
                        syncItems = RemoteManager.storeGrammarTrackings(this.context, sentItems);
                    } else {
                        syncItems = RemoteManager.fetchGrammarTrackings(this.context);
                    }
                    // Cancellation is checked again after the network call, because the task may
                    // have been cancelled while waiting on it.
                    if (syncItems != null
                        && this.context != null
                        && this.dao != null
                        && !isCancelled()
                        && GrammarTrackingSync.this.sendItems(this.dao, syncItems)
                    ) {
                        // The pushed items are removed from the queue and the sync time saved only
                        // when every received item was applied.
                        if (direction == 1) {
                            GrammarTrackingSync.this.removeSentItems(sentItems);
                        }
                        GrammarTrackingSync.this.saveSyncTime();
                        retVal = true;
                    }
                }
            } catch (Exception e) {
                // Any exception, including JSON errors from removeSentItems, is logged. The task
                // then reports false, and the sync time is not saved.
                Log.e("GrammarTrackingSync > SendTrackingDataAsyncTask", "Error during doInBackground, direction = "+direction, e);
            }
            return retVal;
        }

        @Override
        public void onPostExecute(Boolean value)
        {
            finish(value);
        }

        /**
         * Runs on both normal completion and cancellation. It drops the context and dao references
         * after invalidating the dao cache.
         */
        public void finish(Boolean value)
        {
            this.context = null;
            if (this.dao != null) {
                this.dao.invalidateCache();
            }
            this.dao = null;
        }

        @Override
        public void onCancelled()
        {
            super.onCancelled();
            finish(false);
        }
    }

    public final String currentTimestamp()
    {
        // The format has minute resolution in Paris time, so two changes made within the same
        // minute get the same stamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return dateFormat.format(new Date());
    }

    /**
     * A stored string that is not valid JSON gives an empty array instead of an exception.
     */
    public JSONArray getPendingItems()
    {
        JSONArray pendings;
        try {
            String pendingStr = preferences.getString("grammar_tracking_sync_must_sync_items", "[]");
            pendings = new JSONArray(pendingStr);
        } catch (JSONException e) {
            pendings = new JSONArray();
        }
        return pendings;
    }

    public int getPendingCount()
    {
        return this.getPendingItems().length();
    }

    public final void clearPendingItems(Context context)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grammar_tracking_sync_must_sync_items", "[]");
        editor.apply();
    }

    /**
     * Entries are compared by their JSON text. An entry that trackItem edited while the push was
     * running no longer matches, so it stays queued with its new value. Entries added in the
     * meantime also stay.
     */
    private void removeSentItems(JSONArray sent) throws JSONException
    {
        Set<String> sentStrs = new HashSet<>();
        for (int i = 0; i < sent.length(); i++) {
            sentStrs.add(sent.get(i).toString());
        }
        JSONArray pendings = getPendingItems();
        JSONArray remaining = new JSONArray();
        for (int i = 0; i < pendings.length(); i++) {
            if (!sentStrs.contains(pendings.get(i).toString())) {
                remaining.put(pendings.get(i));
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grammar_tracking_sync_must_sync_items", remaining.toString());
        editor.apply();
    }

    /**
     * Nothing starts when the queue is empty, and in that case any running task is left alone.
     */
    public void syncPending(Context context)
    {
        if (this.getPendingCount() > 0) {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }

            asyncTask = new SendTrackingDataTask(context, 1);
            asyncTask.execute();
        }
    }

    public final void saveSyncTime()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grammar_tracking_sync_last_update", this.currentTimestamp());
        editor.apply();
    }

    /**
     * suivi is clamped to 0..3, so 5 becomes 3 and -1 becomes 0. An existing entry with the same
     * fiche_id is updated in place, so repeated calls for one sheet keep a single entry with the
     * newest value and time.
     */
    public void trackItem(long fiche_id, int suivi)
    {
        String json = preferences.getString("grammar_tracking_sync_must_sync_items", "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<GrammarTrackingItem>>(){}.getType();
        ArrayList<GrammarTrackingItem> liste_items = gson.fromJson(json, type);
        boolean found = false;
        String timestamp = this.currentTimestamp();

        if (suivi > 3) {
            suivi = 3;
        } else if (suivi < 0) {
            suivi = 0;
        }

        for (GrammarTrackingItem item : liste_items) {
            if (item.getFicheId() == fiche_id) {
                found = true;
                item.setSuivi(suivi);
                item.setModif(timestamp);
                break;
            }
        }

        if (!found) {
            liste_items.add(new GrammarTrackingItem(fiche_id, suivi, timestamp));
        }

        json = gson.toJson(liste_items, type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grammar_tracking_sync_must_sync_items", json);
        editor.apply();
    }

    public final boolean sendItems(GrammarDao dao, JSONArray items)
    {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<GrammarTrackingItem>>(){}.getType();
        ArrayList<GrammarTrackingItem> liste_items = gson.fromJson(items.toString(), type);
        int count = 0, max_size = 600;

        // The counter is tested after it is incremented. With more than 600 received items, the
        // loop applies 601, stops and still returns true.
        for (GrammarTrackingItem item : liste_items) {
            // At the first item the dao fails to update, false is returned, so later items are not
            // applied. The caller then leaves the queue and the sync time unchanged.
            if (!dao.updateTracking(item.getSuivi(), item.getFicheId())) {
                return false;
            }

            // stop once more than max_size items were processed
            if (++count > max_size) {
                break;
            }
        }
        return true;
    }
}
