/*
 * Runs one sync pass for each queued intent on JobIntentService's background thread. onHandleWork
 * checks network, login and premium (or unlimited) status, opens the list, tracking, notes and
 * version helpers into the public fields, runs either the download or the upload pass, releases
 * the helpers in a finally block, and broadcasts the result code locally. The download pass loops
 * over pages from RemoteManager: it sends lists to the list helper for their module, groups SRS
 * rows by module into the repository map, hands notes to the notes helper, and then records the
 * server's version. The upload pass gathers unsynced rows from the same helpers into one
 * SyncResult, sends it as JSON, and marks everything synced only when the server answers
 * server-updated.
 */
package com.dorrevio.android.jasensei.models.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResult;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultList;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultNote;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultSrs;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.database.PhraseListDao;
import app.database.PhrasesTrackingDb;
import app.database.KanaTrackingDb;
import app.database.KanjiListsDbAdapter;
import app.database.KanjiTrackingQuery;
import app.database.NotesDao;
import app.database.RadicalDao;
import app.database.RadicalsListsDbAdapter;
import app.database.KanaListDao;
import app.database.SrsRepository;
import app.database.SyncVersion;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;
import app.export.RemoteManager;
import app.model2.SessionHelper;

/**
 * Background service syncing the user's lists, SRS progress and notes with the server.
 * Extra "action": 0 fetches from the server (paged by SRS module), 1 sends the local changes
 * (synchro = 2 rows). Each run broadcasts ACTION_LISTS_SRS_SYNC_PROCESSED with "syncResult", one of
 * the SyncResult codes.
 */
public class ListsSrsSyncService extends JobIntentService {

    /**
     * Receivers register for this action with LocalBroadcastManager, so the broadcast stays inside
     * the app process.
     */
    public static final String ACTION_LISTS_SRS_SYNC_PROCESSED = "com.dorrevio.android.jasensei.action.LISTS_SRS_SYNC_PROCESSED";
    /**
     * Together with the username, selects this sync's row in the sync version table, both when it
     * is read before a download and when it is written after one.
     */
    public static final String SYNC_CATEGORY = "lists_srs";

    /**
     * Non-null only between initHelpers and releaseHelpers.
     */
    public PhraseListDao phrasesLists;
    public VocabularyListDao vocabularyLists;
    public KanaListDao kanaLists;
    public KanjiListsDbAdapter kanjiLists;
    public RadicalsListsDbAdapter radicalsLists;
    /**
     * Tracking repositories keyed by the module name carried in SRS rows. The keys also filter
     * incoming rows, so rows for an unknown module are dropped. Being a LinkedHashMap, it walks
     * the modules in insertion order.
     */
    public Map<String, SrsRepository> srsRepositories;
    public NotesDao notes;
    /**
     * Holds the last server version received for this category and user; it is read before the
     * first page is fetched and written only after the last page is stored.
     */
    public SyncVersion syncVersion;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueue(Context context, Intent work) {
        // JobIntentService requires one job id per service class: every enqueue of this class must
        // pass the same id, and other JobIntentServices must use different ones.
        JobIntentService.enqueueWork(context, ListsSrsSyncService.class, 8243696, work);
    }

    /**
     * Instantiate database helpers (all on the helper's shared database)
     */
    private void initHelpers() {
        // Each helper is opened in its own way (open or open2); releaseHelpers has one matching
        // release call for each, so a helper added here needs its release there too.
        phrasesLists = new PhraseListDao(this).open();
        vocabularyLists = new VocabularyListDao(this).open2();
        kanaLists = new KanaListDao(this).open2();
        kanjiLists = new KanjiListsDbAdapter(this).open();
        radicalsLists = new RadicalsListsDbAdapter(this).open();
        // Insertion order here is the order in which syncToServer reads the modules and in which
        // they are marked synced.
        srsRepositories = new LinkedHashMap<>();
        srsRepositories.put("dorbeno", new PhrasesTrackingDb(this));
        srsRepositories.put("vocabulary", new VocabularyTrackingDao(this));
        srsRepositories.put("kana", new KanaTrackingDb(this));
        srsRepositories.put("kanji", new KanjiTrackingQuery(this));
        srsRepositories.put("radicals", new RadicalDao(this));
        for (SrsRepository repository : srsRepositories.values()) {
            // Each repository keeps its opened database in its own field; repository.close() in
            // releaseHelpers is the matching release.
            repository.database = repository.openDatabase();
        }
        notes = new NotesDao(this).open();
        syncVersion = new SyncVersion(this).open();
    }

    /**
     * Free up database helpers: one close for each open above
     */
    private void releaseHelpers() {
        // Called from the finally block in onHandleWork, so it also runs after a sync pass that
        // threw a RuntimeException.
        phrasesLists.resetHelper();
        vocabularyLists.invalidateCache();
        kanaLists.invalidateCache();
        kanjiLists.closeHelper();
        radicalsLists.closeHelper();
        for (SrsRepository repository : srsRepositories.values()) {
            repository.close();
        }
        notes.notifyChanged();
        syncVersion.close();
        // Nulling the fields restores the rule that they are set only during a sync, so a released
        // helper cannot be reached between runs.
        phrasesLists = null;
        vocabularyLists = null;
        kanaLists = null;
        kanjiLists = null;
        radicalsLists = null;
        srsRepositories = null;
        notes = null;
        syncVersion = null;
    }

    /**
     * On work to do action for job
     *
     * @param intent Intent from queue
     */
    @Override
    public void onHandleWork(Intent intent) {
        // A missing extra defaults to 0, which is the download pass; any value other than 1 also
        // downloads.
        int action = intent.getIntExtra("action", 0);
        int result;

        // The checks run in this order, so a device that is offline and logged out reports no
        // internet connection. Helpers are opened only when all three checks pass.
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            result = SyncResult.RESULT_CODE_NO_INTERNET_CONNECTION;
        } else if (!SessionHelper.hasCurrentUser(this)) {
            result = SyncResult.RESULT_CODE_USER_NOT_LOGGED_IN;
        } else if (!JaSenseiApplication.isPremium(this) && !JaSenseiApplication.isSamuraiUnlimited(this)) {
            result = SyncResult.RESULT_CODE_USER_NOT_PREMIUM;
        } else {
            initHelpers();
            // A RuntimeException from either pass, such as getColumnIndexOrThrow's
            // IllegalArgumentException for a missing column, becomes RESULT_CODE_UNKNOWN_ERROR,
            // and the helpers are still released.
            try {
                result = action == 1 ? syncToServer() : syncFromServer();
            } catch (RuntimeException e) {
                e.printStackTrace();
                result = SyncResult.RESULT_CODE_UNKNOWN_ERROR;
            } finally {
                releaseHelpers();
            }
        }
        Log.i("SYNC_DEBUG", "ListsSrsSyncService action=" + action + " syncResult=" + result);

        // Sent after a sync pass and on each failed-check path alike, so a listener gets one
        // result for each queued intent that reaches this point.
        Intent localIntent = new Intent(ACTION_LISTS_SRS_SYNC_PROCESSED);
        localIntent.putExtra("syncResult", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Parse a server answer; null when it is not a sync result
     */
    private SyncResult parse(String json) {
        // Only JsonSyntaxException maps to null. Gson skips unknown fields, so JSON of another
        // shape can still parse into a SyncResult with default field values, which callers then
        // judge by its result code.
        try {
            return new Gson().fromJson(json, SyncResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetch lists, notes and SRS rows newer than the stored sync version, page by page, and store
     * them; the server's version is kept once every page is in.
     */
    public final int syncFromServer() {
        // String.valueOf turns a null username into the text "null" instead of throwing, so trim
        // always has a string to work on.
        String username = String.valueOf(SessionHelper.findCurrentUser(this).getUsername()).trim();
        // With no version row for this category and user, versionId stays -1 and localVersion
        // stays 0. The first request then sends version 0, and at the end a new row is inserted
        // instead of updated.
        long versionId = -1;
        int localVersion = 0;
        Cursor cursor = syncVersion.latestVersion(null, SYNC_CATEGORY, username);
        if (cursor != null) {
            // getLong is called without moving the cursor, so latestVersion must return it already
            // positioned on its row.
            if (cursor.getCount() > 0) {
                versionId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                localVersion = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
            }
            cursor.close();
        }

        // Paging state: an empty module and offset 0 ask for the first page, and each answer
        // supplies the next pair for as long as hasMoreSrs is true.
        String srsModule = "";
        int srsOffset = 0;
        SyncResult result;
        do {
            String json = RemoteManager.syncListsAndSrs(this, "fetchlistssrs", "", localVersion, srsModule, srsOffset);
            // A failure on any page ends the pass before the version is stored. Pages already
            // saved stay in the tables, and the next run asks again from the old version.
            if (json == null) {
                return SyncResult.RESULT_CODE_UNKNOWN_ERROR;
            }
            result = parse(json);
            if (result == null) {
                return SyncResult.RESULT_CODE_JSON_FORMAT_ERROR;
            }
            // Any code other than new data ends the pass with that code; a zero or negative code
            // becomes RESULT_CODE_UNKNOWN_ERROR.
            if (result.getResultCode() != SyncResult.RESULT_CODE_NEW_DATA_RETRIEVED) {
                return result.getResultCode() > 0 ? result.getResultCode() : SyncResult.RESULT_CODE_UNKNOWN_ERROR;
            }
            if (result.getLists() != null) {
                for (SyncResultList item : result.getLists()) {
                    // The boolean from saveList is ignored, so a list with a null or unknown
                    // module is skipped without any error.
                    saveList(item);
                }
            }
            if (result.getSrs() != null) {
                // rows are stored by module, each in its own tracking table
                Map<String, ArrayList<SyncResultSrs>> byModule = new LinkedHashMap<>();
                // Rows that are null, or whose module is not a key of srsRepositories, are
                // dropped. Example: rows for kanji, kana, kanji and foo give byModule {kanji: 2
                // rows, kana: 1 row} in first-seen order, and the foo row is lost.
                for (SyncResultSrs row : result.getSrs()) {
                    if (row != null && srsRepositories.containsKey(row.getModule())) {
                        if (!byModule.containsKey(row.getModule())) {
                            byModule.put(row.getModule(), new ArrayList<SyncResultSrs>());
                        }
                        byModule.get(row.getModule()).add(row);
                    }
                }
                for (Map.Entry<String, ArrayList<SyncResultSrs>> entry : byModule.entrySet()) {
                    // One upsert call per module per page, with that module's rows in the order
                    // the server sent them.
                    srsRepositories.get(entry.getKey()).upsertSrsRows(entry.getValue());
                }
            }
            if (result.getNotes() != null) {
                notes.syncNotes(result.getNotes());
            }
            // A null next module is sent back as an empty string, the same value that asks for the
            // first page.
            srsModule = result.getNextSrsModule() != null ? result.getNextSrsModule() : "";
            srsOffset = result.getNextSrsOffset();
        } while (result.isHasMoreSrs());

        // result now holds the last page's answer, so the version stored is the one that page
        // carried.
        if (versionId >= 0) {
            syncVersion.updateVersion(versionId, result.getServerSyncVersion());
        } else {
            syncVersion.insertVersion(result.getServerSyncVersion(), SYNC_CATEGORY, username);
        }
        return SyncResult.RESULT_CODE_NEW_DATA_RETRIEVED;
    }

    /**
     * Send the lists, SRS rows and notes changed locally (synchro = 2), then mark them synced
     */
    public final int syncToServer() {
        // Each reader appends to the same list and closes its cursor. The module string tags each
        // record with the same key that saveList switches on during a download.
        ArrayList<SyncResultList> lists = new ArrayList<>();
        readLists(phrasesLists.getListsToSync(), "dorbeno", lists);
        readLists(vocabularyLists.findUnsynced(), "vocabulary", lists);
        readLists(kanaLists.findUnsynced(), "kana", lists);
        readLists(kanjiLists.queryUnsynced(), "kanji", lists);
        readLists(radicalsLists.queryUnsynced(), "radicals", lists);

        ArrayList<SyncResultSrs> srs = new ArrayList<>();
        for (Map.Entry<String, SrsRepository> entry : srsRepositories.entrySet()) {
            // The id column differs between repositories, so each module's element id is read from
            // its own column name.
            readSrs(entry.getValue().querySyncModified(), entry.getKey(), entry.getValue().idColumn(), srs);
        }

        ArrayList<SyncResultNote> userNotes = new ArrayList<>();
        Cursor cursor = notes.getUnsyncedNotes();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SyncResultNote note = new SyncResultNote();
                // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException,
                // which onHandleWork reports as RESULT_CODE_UNKNOWN_ERROR.
                note.setCategorie(cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
                note.setElementId(cursor.getInt(cursor.getColumnIndexOrThrow("elementId")));
                note.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
                userNotes.add(note);
            }
            cursor.close();
        }

        // With nothing to send, no request is made and the notes' locally-modified flag is
        // cleared, just as after a successful upload.
        if (lists.isEmpty() && srs.isEmpty() && userNotes.isEmpty()) {
            notes.setLocallyModified(false);
            return SyncResult.RESULT_CODE_NO_DATA_TO_UPDATE;
        }

        SyncResult changes = new SyncResult();
        changes.setLists(lists);
        changes.setSrs(srs);
        changes.setNotes(userNotes);
        // On upload the paging arguments stay at their first-page values: version 0, an empty
        // module and offset 0.
        String json = RemoteManager.syncListsAndSrs(this, "storelistssrs", new Gson().toJson(changes), 0, "", 0);
        if (json == null) {
            return SyncResult.RESULT_CODE_UNKNOWN_ERROR;
        }
        SyncResult result = parse(json);
        if (result == null) {
            return SyncResult.RESULT_CODE_JSON_FORMAT_ERROR;
        }
        // Rows are marked synced only on the server-updated code. On any other code, and on the
        // null or parse failures above, no mark call is made.
        if (result.getResultCode() == SyncResult.RESULT_CODE_SERVER_UPDATED) {
            phrasesLists.markSynced();
            vocabularyLists.markUploaded();
            kanaLists.markUploaded();
            kanjiLists.markSynced();
            radicalsLists.markSynced();
            for (SrsRepository repository : srsRepositories.values()) {
                repository.markSynchronized();
            }
            notes.markSynced();
            notes.setLocallyModified(false);
        }
        // Same mapping as in the download pass: a zero or negative server code is reported as
        // RESULT_CODE_UNKNOWN_ERROR.
        return result.getResultCode() > 0 ? result.getResultCode() : SyncResult.RESULT_CODE_UNKNOWN_ERROR;
    }

    /**
     * Store one list from the server in its module's table
     */
    private boolean saveList(SyncResultList item) {
        // The null check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (item == null || item.getModule() == null) {
            return false;
        }
        // The cases use the same module keys as srsRepositories and the upload readers in
        // syncToServer.
        switch (item.getModule()) {
            case "dorbeno":
                return phrasesLists.saveSyncResult(item);
            case "vocabulary":
                return vocabularyLists.upsertFromSync(item);
            case "kana":
                return kanaLists.upsertFromSync(item);
            case "kanji":
                return kanjiLists.upsertFromSync(item);
            case "radicals":
                return radicalsLists.upsertFromSync(item);
            default:
                return false;
        }
    }

    /**
     * Read list rows of a module into sync records, then close the cursor
     */
    private static void readLists(Cursor cursor, String module, ArrayList<SyncResultList> lists) {
        if (cursor == null) {
            return;
        }
        // Rewinding to -1 makes the loop start at the first row even if the helper returned a
        // cursor that had already been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            SyncResultList item = new SyncResultList();
            item.setModule(module);
            item.setCloudId(cursor.getString(cursor.getColumnIndexOrThrow("cloud_id")));
            item.setNomEn(cursor.getString(cursor.getColumnIndexOrThrow("nom_en")));
            item.setNomFr(cursor.getString(cursor.getColumnIndexOrThrow("nom_fr")));
            item.setCategorie(cursor.getString(cursor.getColumnIndexOrThrow("categorie")));
            item.setGroupe(cursor.getString(cursor.getColumnIndexOrThrow("groupe")));
            item.setOrdre(cursor.getInt(cursor.getColumnIndexOrThrow("ordre")));
            item.setElements(cursor.getString(cursor.getColumnIndexOrThrow("elements")));
            item.setNbrElements(cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements")));
            item.setVisible(cursor.getInt(cursor.getColumnIndexOrThrow("visible")));
            item.setEtat(cursor.getInt(cursor.getColumnIndexOrThrow("etat")));
            lists.add(item);
        }
        cursor.close();
    }

    /**
     * Read tracking rows of a module into sync records, then close the cursor
     */
    private static void readSrs(Cursor cursor, String module, String idColumn, ArrayList<SyncResultSrs> srs) {
        if (cursor == null) {
            return;
        }
        // Reads from the cursor's current position, with no rewind as in readLists.
        while (cursor.moveToNext()) {
            SyncResultSrs row = new SyncResultSrs();
            row.setModule(module);
            row.setElementId(cursor.getInt(cursor.getColumnIndexOrThrow(idColumn)));
            row.setCompetence(cursor.getInt(cursor.getColumnIndexOrThrow("competence")));
            row.setRepetitions(cursor.getInt(cursor.getColumnIndexOrThrow("repetitions")));
            row.setFacteur_facilite(cursor.getDouble(cursor.getColumnIndexOrThrow("facteur_facilite")));
            row.setQualite_reponse(cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse")));
            row.setTotal_justes(cursor.getInt(cursor.getColumnIndexOrThrow("total_justes")));
            row.setTotal_faux(cursor.getInt(cursor.getColumnIndexOrThrow("total_faux")));
            row.setPourcentage_justes(cursor.getInt(cursor.getColumnIndexOrThrow("pourcentage_justes")));
            row.setIntervalle(cursor.getInt(cursor.getColumnIndexOrThrow("intervalle")));
            // next_due_ts and interval_static are optional. getColumnIndex returns -1 when a
            // repository's query lacks them, and a null value leaves the record's field unset
            // instead of reading it as 0.
            int nextDue = cursor.getColumnIndex("next_due_ts");
            if (nextDue >= 0 && !cursor.isNull(nextDue)) {
                row.setNext_due_ts(cursor.getLong(nextDue));
            }
            int intervalStatic = cursor.getColumnIndex("interval_static");
            if (intervalStatic >= 0 && !cursor.isNull(intervalStatic)) {
                row.setInterval_static(cursor.getInt(intervalStatic));
            }
            row.setEtat(cursor.getInt(cursor.getColumnIndexOrThrow("etat")));
            // String.valueOf turns a null date into the text "null", so these two fields are never
            // null in the upload.
            row.setDerniere_repetition(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"))));
            row.setDerniere_update_intervalle(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("derniere_update_intervalle"))));
            srs.add(row);
        }
        cursor.close();
    }
}
