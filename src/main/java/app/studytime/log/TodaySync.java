/*
 * Backs up the local day history to a remote service and merges the reply into local storage.
 * Three entry points can start a background SyncTask. One runs on start when today's total grew
 * since the last backup, one after progress when today's goal is reached for the first time that
 * day, and one full sync that only fetches remote data when nothing is known locally. Each needs a
 * signed-in user and a network. A static syncInProgress flag, set before execute and cleared in
 * onPostExecute or onCancelled, allows one task at a time across all instances. Preferences
 * remember the last backed-up day and total, and the last goal day.
 */
package app.studytime.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.export.RemoteManager;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.studytime.store.StudyTimeRepository;
import app.studytime.store.StudyTimeSnapshot;
import app.studytime.store.StudyTimeStore;
import app.studytime2.StudyHistoryStorage;
import app.studytime2.StudyHistoryStore;

public final class TodaySync {

    public final Context appContext;
    public final StudyHistoryStore historyStorage;
    public final StudyTimeRepository progressStorage;
    /**
     * Shared by every instance; it is cleared only in SyncTask's callbacks.
     */
    public static boolean syncInProgress;

    public TodaySync(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
        // Both stores stay null without a context; canSync then returns false, so no sync starts.
        this.historyStorage = this.appContext == null ? null : new StudyHistoryStorage(this.appContext);
        this.progressStorage = this.appContext == null ? null : new StudyTimeStore(this.appContext);
    }

    public void startSyncOnStart() {
        if (!canSync()) return;
        if (syncInProgress) return;

        DayEntry todayEntry = todayProgressEntry();
        // Nothing is sent when today has no progress, or when the total is not above the one last
        // backed up for that same day.
        if (todayEntry == null || !needsProgressBackup(todayEntry)) return;

        syncInProgress = true;
        // forceBackup set to true lets this upload also record the goal backup day once it lands.
        new SyncTask(MODE_STORE_LOCAL_PROGRESS, todayEntry, isGoalReached(todayEntry)).execute();
    }

    public void startSyncAfterProgress(TodaySummary summary) {
        if (!canSync()) return;
        if (syncInProgress) return;
        if (summary == null || summary.getProgressSummary() == null) return;
        // The summary and the stored snapshot must both show the goal reached; the snapshot check
        // also rules out a null todayEntry for the next line.
        if (!summary.getProgressSummary().isGoalReached()) return;

        DayEntry todayEntry = todayProgressEntry();
        if (!isGoalReached(todayEntry)) return;
        // The goal backup runs at most once per day, tracked by the stored goal day.
        if (todayEntry.getDate().equals(getLastGoalBackupDay())) return;

        syncInProgress = true;
        new SyncTask(MODE_STORE_LOCAL_PROGRESS, todayEntry, true).execute();
    }

    public void startFullSync() {
        if (!canSync()) return;
        if (syncInProgress) return;

        List<DayEntry> localEntries = mergedEntries();
        DayEntry todayEntry = todayProgressEntry();
        // With no local entries it only downloads. Otherwise it uploads the merged list and passes
        // today's entry, so the backup markers get updated.
        int mode = localEntries.isEmpty() ? MODE_FETCH_REMOTE : MODE_STORE_LOCAL_PROGRESS;
        syncInProgress = true;
        new SyncTask(mode, mode == MODE_STORE_LOCAL_PROGRESS ? todayEntry : null, isGoalReached(todayEntry)).execute();
    }

    public final boolean canSync() {
        return appContext != null && historyStorage != null && SessionHelper.hasCurrentUser(appContext)
                && JaSenseiApplication.isNetworkAvailable(appContext);
    }

    public final List<DayEntry> mergedEntries() {
        // Keys are yyyy-MM-dd strings, whose string order matches date order, so the TreeMap
        // returns entries sorted by day.
        TreeMap<String, DayEntry> mergedEntries = new TreeMap<String, DayEntry>();
        putAllEntries(mergedEntries, historyStorage.loadHistory());
        // Today's live snapshot is merged in, so progress not yet written to the history is
        // included.
        putEntry(mergedEntries, todayProgressEntry());
        return new ArrayList<DayEntry>(mergedEntries.values());
    }

    public final DayEntry todayProgressEntry() {
        if (progressStorage == null || appContext == null) return null;

        StudyTimeSnapshot snapshot = progressStorage.load();
        if (snapshot == null) return null;

        String dayKey = snapshot.getDayKey();
        long progressMs = Math.max(0L, snapshot.getTotalMs());
        // An empty day key or zero total gives null, which callers read as nothing to back up.
        if (dayKey == null || dayKey.length() == 0 || progressMs <= 0L) return null;
        // Uses the current goal setting, not a goal stored for that day.
        return new DayEntry(dayKey, progressMs, DailyGoal.getGoalMillis(appContext));
    }

    public final boolean isGoalReached(DayEntry entry) {
        return entry != null && entry.getGoalMs() > 0L && entry.getProgressMs() >= entry.getGoalMs();
    }

    public final boolean needsProgressBackup(DayEntry todayEntry) {
        if (todayEntry == null) return false;
        // Example: the last backup for the same day was 600000 ms and the total is now 900000 ms,
        // so a backup is needed; a different day always needs one.
        return !todayEntry.getDate().equals(getLastProgressBackupDay())
                || todayEntry.getProgressMs() > getLastProgressBackupTotalMs();
    }

    public final String getLastProgressBackupDay() {
        SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        return prefs == null ? "" : prefs.getString(PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_DAY, "");
    }

    public final long getLastProgressBackupTotalMs() {
        SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        return prefs == null ? 0L : Math.max(0L, prefs.getLong(PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_TOTAL_MS, 0L));
    }

    public final String getLastGoalBackupDay() {
        SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        return prefs == null ? "" : prefs.getString(PREF_TODAY_HISTORY_LAST_GOAL_BACKUP_DAY, "");
    }

    public final void saveProgressBackup(DayEntry entry) {
        if (entry == null || appContext == null) return;

        SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        if (prefs == null) return;
        prefs.edit()
                .putString(PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_DAY, entry.getDate())
                .putLong(PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_TOTAL_MS, Math.max(0L, entry.getProgressMs()))
                .apply();
    }

    public final void saveGoalBackupDay(String dayKey) {
        SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        if (prefs == null) return;
        prefs.edit().putString(PREF_TODAY_HISTORY_LAST_GOAL_BACKUP_DAY, dayKey == null ? "" : dayKey).apply();
    }

    /**
     * Applies the first list, then the second, through putEntry; when progress is equal and both
     * entries carry a goal, the first list's entry stays.
     */
    public final List<DayEntry> mergeLists(List<DayEntry> firstEntries, List<DayEntry> secondEntries) {
        TreeMap<String, DayEntry> mergedEntries = new TreeMap<String, DayEntry>();
        putAllEntries(mergedEntries, firstEntries);
        putAllEntries(mergedEntries, secondEntries);
        return new ArrayList<DayEntry>(mergedEntries.values());
    }

    public final void putAllEntries(TreeMap<String, DayEntry> target, List<DayEntry> entries) {
        if (target == null || entries == null) return;

        for (DayEntry entry : entries) {
            putEntry(target, entry);
        }
    }

    // Keeps the entry with more progress per day; on a tie the one that carries a goal wins.
    public final void putEntry(TreeMap<String, DayEntry> target, DayEntry entry) {
        // Null entries and empty dates are dropped, so they never reach storage or the upload.
        if (target == null || entry == null || entry.getDate().length() == 0) return;

        DayEntry existingEntry = target.get(entry.getDate());
        if (existingEntry == null) {
            target.put(entry.getDate(), entry);
            return;
        }

        // Example: a stored 300000 ms with goal 600000 stays when a new 300000 ms entry with goal
        // 0 arrives, since neither rule replaces it.
        if (entry.getProgressMs() > existingEntry.getProgressMs()) {
            target.put(entry.getDate(), entry);
            return;
        }
        if (entry.getProgressMs() == existingEntry.getProgressMs()
                && existingEntry.getGoalMs() <= 0L && entry.getGoalMs() > 0L) {
            target.put(entry.getDate(), entry);
        }
    }

    /**
     * Linear search that returns the first entry with the given day.
     */
    public final DayEntry findEntry(List<DayEntry> entries, String dayKey) {
        if (entries == null || dayKey == null || dayKey.length() == 0) return null;

        for (DayEntry entry : entries) {
            if (entry != null && dayKey.equals(entry.getDate())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Runs the network call off the main thread and applies the result in the main-thread
     * callbacks. mode chooses between uploading the merged local list and only fetching.
     */
    public final class SyncTask extends AsyncTask<Void, Void, List<DayEntry>> {

        public final int mode;
        public final DayEntry entry;
        public final boolean forceBackup;

        public SyncTask(int mode, DayEntry entry, boolean forceBackup) {
            this.mode = mode;
            this.entry = entry;
            this.forceBackup = forceBackup;
        }

        @Override
        public List<DayEntry> doInBackground(Void... params) {
            // Recomputed when the task runs, so entries saved after the task was queued are
            // included.
            List<DayEntry> localEntries = mergedEntries();
            List<DayEntry> remoteEntries = mode == MODE_STORE_LOCAL_PROGRESS
                    ? RemoteManager.storeDailyGoalTrackings(appContext, new ArrayList<DayEntry>(localEntries))
                    : RemoteManager.fetchTrackings(appContext);
            // A null reply leaves local storage and the backup markers untouched.
            if (remoteEntries == null) return null;
            // Local entries go in first, so remote ones replace them per date only by the putEntry
            // rules.
            return mergeLists(localEntries, remoteEntries);
        }

        @Override
        public void onPostExecute(List<DayEntry> mergedEntries) {
            try {
                if (mergedEntries != null) {
                    historyStorage.saveHistory(mergedEntries);
                    if (entry != null) {
                        // Markers use the merged version of the sent day where one exists, so they
                        // reflect what was stored and not just what was sent.
                        DayEntry storedEntry = findEntry(mergedEntries, entry.getDate());
                        if (storedEntry == null) {
                            storedEntry = entry;
                        }
                        saveProgressBackup(storedEntry);
                        // The goal day is recorded only for goal-triggered or goal-reaching
                        // uploads, and only if the stored entry really meets its goal.
                        if (forceBackup && isGoalReached(storedEntry)) {
                            saveGoalBackupDay(storedEntry.getDate());
                        }
                    }
                }
            } finally {
                // The finally block clears the flag even if saving throws, so later syncs are not
                // blocked for good.
                syncInProgress = false;
            }
        }

        @Override
        public void onCancelled() {
            // AsyncTask skips onPostExecute for a cancelled task, so the flag has to be cleared
            // here as well.
            syncInProgress = false;
            super.onCancelled();
        }
    }

    private static final int MODE_STORE_LOCAL_PROGRESS = 1;
    private static final int MODE_FETCH_REMOTE = 2;
    /**
     * Keys in application_prefs for the last uploaded day and total, and the last day whose
     * reached goal was uploaded.
     */
    private static final String PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_DAY = "today_history_sync_last_progress_backup_day";
    private static final String PREF_TODAY_HISTORY_LAST_PROGRESS_BACKUP_TOTAL_MS = "today_history_sync_last_progress_backup_total_ms";
    private static final String PREF_TODAY_HISTORY_LAST_GOAL_BACKUP_DAY = "today_history_sync_last_goal_backup_day";
}
