package app.dialogues2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.database.DialogueDao;

import app.export.RemoteManager;
import app.prefs.AppPreferences;

public class DialogueSyncManager {

    public Context context;
    /**
     * These flags are static, so every DialogueSyncManager shares them. A load started through one
     * instance makes the same load through any other instance return early until the flag is
     * cleared.
     */
    public static boolean statsLoading = false;
    public static boolean openedIdsLoading = false;
    public static boolean trophyLevelsLoading = false;
    public static boolean favoritesLoading = false;
    public static boolean lastOpenedLoading = false;
    public static boolean trophyLoading = false;
    public StatsTask statsTask;
    public OpenedIdsTask openedIdsTask;
    public TrophyLevelsTask trophyLevelsTask;
    public FavoriteDialoguesTask favoritesTask;
    public LastOpenedTask lastOpenedTask;
    public TrophyTask trophyTask;

    public DialogueSyncManager(Context context) {
        this.context = context;
    }

    public static boolean setFavoritesLoading(boolean newValue) {
        DialogueSyncManager.favoritesLoading = newValue;
        return newValue;
    }

    public static boolean setLastOpenedLoading(boolean newValue) {
        DialogueSyncManager.lastOpenedLoading = newValue;
        return newValue;
    }

    public static boolean setStatsLoading(boolean newValue) {
        DialogueSyncManager.statsLoading = newValue;
        return newValue;
    }

    public static boolean setTrophyLoading(boolean newValue) {
        DialogueSyncManager.trophyLoading = newValue;
        return newValue;
    }

    public static boolean setTrophyLevelsLoading(boolean newValue) {
        DialogueSyncManager.trophyLevelsLoading = newValue;
        return newValue;
    }

    public void loadOpenedIds() {
        if (this.openedIdsLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        if (networkOk) {
            //set loading status var to true
            this.openedIdsLoading = true;

            //(re)Create task, cancel first if necessary
            if (this.openedIdsTask != null) {
                this.openedIdsTask.cancel(true);
            }
            this.openedIdsTask = new OpenedIdsTask(this.context);
            this.openedIdsTask.execute();
        }
    }

    public void loadStats() {
        // Returns early while a stats load is flagged as running; StatsTask.onPostExecute clears
        // the flag.
        if (this.statsLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        // Offline calls return without setting the flag, so a later call can start the load.
        if (networkOk) {
            //set loading status var to true
            this.statsLoading = true;

            //(re)Create task, cancel first if necessary
            if (this.statsTask != null) {
                // Only the newest task is kept in the field; the previous one is cancelled before
                // being replaced.
                this.statsTask.cancel(true);
            }
            // A fresh task is built each time because an AsyncTask instance can be executed only
            // once; a second execute() throws IllegalStateException.
            this.statsTask = new StatsTask(this.context);
            this.statsTask.execute();
        }
    }

    public void loadTrophyLevels() {
        if (trophyLevelsLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        if (!networkOk) {
            return;
        }

        //set loading status var to true
        trophyLevelsLoading = true;

        //(re)Create task, cancel first if necessary
        if (this.trophyLevelsTask != null) {
            this.trophyLevelsTask.cancel(true);
        }
        this.trophyLevelsTask = new TrophyLevelsTask(this.context);
        this.trophyLevelsTask.execute();
    }

    public void loadFavorites() {
        if (this.favoritesLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        if (networkOk) {
            //set loading status var to true
            this.favoritesLoading = true;

            //(re)Create task, cancel first if necessary
            if (this.favoritesTask != null) {
                this.favoritesTask.cancel(true);
            }
            this.favoritesTask = new FavoriteDialoguesTask(this.context);
            this.favoritesTask.execute();
        }
    }

    public void loadLastOpened() {
        if (this.lastOpenedLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        if (networkOk) {
            //set loading status var to true
            this.lastOpenedLoading = true;

            //(re)Create task, cancel first if necessary
            if (this.lastOpenedTask != null) {
                this.lastOpenedTask.cancel(true);
            }
            this.lastOpenedTask = new LastOpenedTask(this.context);
            this.lastOpenedTask.execute();
        }
    }

    public void loadTrophies() {
        if (trophyLoading) {
            return;
        }

        boolean networkOk = JaSenseiApplication.isNetworkAvailable(this.context);

        if (!networkOk) {
            return;
        }

        //set loading status var to true
        trophyLoading = true;

        //(re)Create task, cancel first if necessary
        if (this.trophyTask != null) {
            this.trophyTask.cancel(true);
        }
        this.trophyTask = new TrophyTask(this.context);
        this.trophyTask.execute();
    }

    /**
     * Inner class, so each running task keeps a reference to the manager that started it.
     */
    public class StatsTask extends AsyncTask<Void, Void, String> {

        public Context context;

        public StatsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String statsBuffer = RemoteManager.fetchLastOpenedDialogue(this.context);
            return statsBuffer;
        }

        /**
         * Runs on the main thread, so the database writes below happen there. The loading flag is
         * cleared at the end even when no data arrived, so a failed fetch does not block later
         * loads.
         */
        @Override
        protected void onPostExecute(String statsData) {

            //skip the update if statsData string is null or empty
            if (statsData != null && !statsData.isEmpty()) {

                //open DAO
                DialogueDao dao = new DialogueDao(context);
                dao.open();

                //browse data
                String[] dialogueIds = statsData.split("\\|");
                // Entries are separated by '|' and hold 'id,lastOpened'; anything without exactly
                // two comma parts is skipped. Example: "12,1700|x,5|7" updates only dialogue 12,
                // since "x,5" fails parsing and "7" has one part.
                for (String idStr : dialogueIds) {
                    String[] infos = idStr.split(",");
                    if (infos.length == 2) {
                        try {
                            //get dialogue id and last opened value
                            long dialogueId = Long.parseLong(infos[0].trim());
                            long lastOpened = Long.parseLong(infos[1].trim());
                            //update last opened value of the dialogue
                            dao.updateLastOpened(dialogueId, lastOpened);
                        } catch (NumberFormatException nfe) {
                            //do nothing
                        }
                    }
                }

                //close dao
                dao.resetDatabase();
            }

            //set loading var to false
            setStatsLoading(false);
        }
    }

    public class OpenedIdsTask extends AsyncTask<Void, Void, String> {

        public Context context;

        public OpenedIdsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String idsBuffer = RemoteManager.fetchFavorites(this.context);
            return idsBuffer;
        }

        @Override
        protected void onPostExecute(String idsData) {

            //set loading var to false
            openedIdsLoading = false;

            //return immediately if idsData string is null or empty
            if (idsData == null || idsData.isEmpty()) {
                return;
            }

            //open DAO
            DialogueDao dao = new DialogueDao(context);
            // Favorites are replaced as a whole: every one is cleared, then only the received ids
            // are set to 1.
            dao.open();

            //reset favorite state of all dialogues
            dao.clearFavorites();

            //browse the received dialogue ids
            String[] openedDialoguesId = idsData.split("\\|");
            // Example: "3| 8 |x" marks 3 and 8 as favorites; the padded 8 is trimmed, and "x"
            // prints a stack trace and is skipped.
            for (String idStr : openedDialoguesId) {
                String trimmedId = idStr.trim();
                if (!trimmedId.isEmpty()) {
                    try {
                        //get dialogue id
                        Long dialogueId = Long.parseLong(trimmedId);
                        //set dialogue favorite state to 1
                        dao.setFavorite(1, dialogueId);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }

            //close dao
            dao.resetDatabase();
        }
    }

    public class TrophyLevelsTask extends AsyncTask<Void, Void, String> {

        public Context context;

        public TrophyLevelsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String trophyLevelsBuffer = RemoteManager.fetchTrophyLevel(this.context);
            return trophyLevelsBuffer;
        }

        @Override
        protected void onPostExecute(String trophyLevelsData) {

            //skip the update if trophyLevelsData string is null or empty
            if (trophyLevelsData != null && !trophyLevelsData.isEmpty()) {

                //open DAO
                DialogueDao dao = new DialogueDao(context);
                dao.open();

                //browse data
                String[] levelsData = trophyLevelsData.split("\\|");
                // Same 'id,value|...' layout as StatsTask, with the value parsed as an int trophy
                // level; malformed entries are skipped silently.
                for (String idStr : levelsData) {
                    String[] infos = idStr.split(",");
                    if (infos.length == 2) {
                        try {
                            //get dialogue id and trophy-level
                            long dialogueId = Long.parseLong(infos[0].trim());
                            int trophyLevel = Integer.parseInt(infos[1].trim());
                            //update dialogue trophy-level
                            dao.updateTrophyLevel(dialogueId, trophyLevel);

                        } catch (NumberFormatException nfe) {
                            //do nothing
                        }
                    }
                }

                //close dao
                dao.resetDatabase();
            }

            //set loading var to false
            setTrophyLevelsLoading(false);
        }
    }

    /**
     * Static nested class, so unlike the fetch tasks it holds no reference to the manager.
     */
    public static class FavoriteDialoguesTask extends AsyncTask<Void, Void, Boolean> {

        public Context context;

        private String sentBuffer;

        public FavoriteDialoguesTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            //get favorites buffer from shared preferences
            SharedPreferences preferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
            // Read on the background thread; an absent key reads as an empty string.
            String favoritesBuffer = preferences.getString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", "");
            this.sentBuffer = favoritesBuffer;

            //nothing to send: keep the buffer as it is
            if (favoritesBuffer.isEmpty()) {
                // Returning false leaves the buffer untouched; onPostExecute still clears the
                // loading flag.
                return false;
            }

            //send buffer to export manager
            return RemoteManager.updateServerFavorites(this.context, favoritesBuffer);
        }

        @Override
        protected void onPostExecute(Boolean success) {

            //empty and update buffer only once it was sent
            if (success) {
                // The buffer is emptied only after a successful send, so a failed upload keeps its
                // data for the next attempt. The loading flag is cleared either way.
                SharedPreferences sharedpreferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
                if (sentBuffer.equals(sharedpreferences.getString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", ""))) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", "");
                    editor.apply();
                }
            }

            //set task loading var to false
            setFavoritesLoading(false);
        }
    }

    public static class LastOpenedTask extends AsyncTask<Void, Void, Boolean> {

        public Context context;

        private String sentBuffer;

        public LastOpenedTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            //get lastOpened buffer from shared preferences
            SharedPreferences preferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
            // Same rules as the favorites buffer: an absent key reads as empty, and an empty
            // buffer is not sent.
            String lastOpenedBuffer = preferences.getString("dialogues_last_opened_buffer", "");
            this.sentBuffer = lastOpenedBuffer;

            //nothing to send: keep the buffer as it is
            if (lastOpenedBuffer.isEmpty()) {
                return false;
            }

            //send buffer to export manager
            return RemoteManager.updateServerLastOpened(this.context, lastOpenedBuffer);
        }

        @Override
        protected void onPostExecute(Boolean success) {

            //empty and update buffer only once it was sent
            if (success) {
                // Cleared only after a successful send, so failed uploads are retried with the
                // same data.
                SharedPreferences sharedpreferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
                if (sentBuffer.equals(sharedpreferences.getString("dialogues_last_opened_buffer", ""))) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("dialogues_last_opened_buffer", "");
                    editor.apply();
                }
            }

            //set task loading var to false
            setLastOpenedLoading(false);
        }
    }

    public static class TrophyTask extends AsyncTask<Void, Void, Boolean> {

        public Context context;

        public TrophyTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            //get trophy buffer from shared preferences
            SharedPreferences preferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
            String trophyBuffer = preferences.getString("dialogues_trophy_level_buffer", "");

            //nothing to send: keep the buffer as it is
            if (trophyBuffer.isEmpty()) {
                return false;
            }

            //send buffer to export manager
            return RemoteManager.updateServerTrophyLevel(this.context, trophyBuffer);
        }

        @Override
        protected void onPostExecute(Boolean success) {

            //empty and update buffer only once it was sent
            if (success) {
                // Cleared only on success; a failed send keeps the buffer for the next call.
                SharedPreferences sharedpreferences = AppPreferences.getPreferences(this.context, "dialogues_module_prefs");
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("dialogues_trophy_level_buffer", "");
                editor.apply();
            }

            //set task loading var to false
            setTrophyLoading(false);
        }
    }
}
