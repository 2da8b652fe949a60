/*
 * Fetches the signed-in user's progress stats from the server on a background thread, stores them
 * locally, and then reports the outcome to a ChartListener on the main thread. doInBackground uses
 * network state, the current user, the local stats row and forceRefresh to decide whether to
 * fetch, and returns one of eight integer codes. parseAndStoreProgress does the fetch, validation
 * and write. onPostExecute hands the code to dispatchResult, which maps it to listener calls,
 * while cancellation only notifies the database. The StatsDao is opened in the constructor, so it
 * is ready before the background work starts.
 */
package app.sync2;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.chart.ChartListener;
import app.database.StatsDao;
import app.display.JsonValidator;
import app.export.RemoteManager;
import app.export.UserProfile;
import app.model2.SessionHelper;
import app.progress.UserProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressSyncTask extends AsyncTask<Object, Object, Integer> {
    /**
     * These codes only pass from doInBackground to dispatchResult, where each one selects a fixed
     * enabled state and set of callbacks.
     */
    private static final int RESULT_UNCHANGED = 0;
    private static final int RESULT_UPDATED = 1;
    private static final int RESULT_FETCH_FAILED = 2;
    private static final int RESULT_MISSING_ACCOUNT = 3;
    private static final int RESULT_STOP_ONLY = 4;
    private static final int RESULT_STOP_SYNCING = 5;
    private static final int RESULT_MISSING_UPDATE = 6;
    private static final int RESULT_MISSING_UPDATE_LEGACY = 7;

    public Context context;
    public StatsDao database;
    public ChartListener listener;
    /**
     * When true, the age of the local stats row is ignored and a fetch is attempted whenever a
     * user is signed in and the network is up.
     */
    public boolean forceRefresh;

    public ProgressSyncTask(Context context, ChartListener listener, boolean forceRefresh) {
        this.context = context;
        this.listener = listener;
        this.database = new StatsDao(context);
        this.database.open();
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Integer doInBackground(Object... params) {
        // Starts as RESULT_MISSING_ACCOUNT, so a device with network but no current user returns 3
        // without any further assignment.
        int resultCode = RESULT_MISSING_ACCOUNT;

        if (JaSenseiApplication.isNetworkAvailable(context)) {
            if (SessionHelper.hasCurrentUser(context)) {
                UserProfile userProfile = SessionHelper.findCurrentUser(context);
                Cursor cursor = database.getStatsByLogin(userProfile.getUsername());

                // instanceof is false for null, so a null cursor from getStatsByLogin gives
                // RESULT_UNCHANGED, while any real cursor, even an empty one, enters this branch.
                if (cursor instanceof Cursor) {
                    if (forceRefresh) {
                        // The network is checked again just before each fetch. If it has dropped
                        // since the first check, the code is RESULT_STOP_ONLY here, or
                        // RESULT_STOP_SYNCING in the stale-row branch.
                        if (JaSenseiApplication.isNetworkAvailable(context)) {
                            if (parseAndStoreProgress(userProfile)) {
                                resultCode = RESULT_UPDATED;
                            } else {
                                resultCode = RESULT_FETCH_FAILED;
                            }
                        } else {
                            resultCode = RESULT_STOP_ONLY;
                        }
                    } else {
                        // Without forceRefresh, an empty cursor means there are no local stats
                        // yet, so a fetch is tried at once.
                        if (cursor.getCount() == 0) {
                            if (JaSenseiApplication.isNetworkAvailable(context)) {
                                if (parseAndStoreProgress(userProfile)) {
                                    resultCode = RESULT_UPDATED;
                                } else {
                                    resultCode = RESULT_FETCH_FAILED;
                                }
                            } else {
                                resultCode = RESULT_STOP_ONLY;
                            }
                        } else {
                            UserProgress userProgress = new UserProgress(cursor);
                            // A row last updated 1 or more days ago is refreshed; a newer one, for
                            // example 0 days old, skips the fetch and returns
                            // RESULT_MISSING_UPDATE.
                            if (userProgress.daysSinceUpdate() >= 1) {
                                if (JaSenseiApplication.isNetworkAvailable(context)) {
                                    if (parseAndStoreProgress(userProfile)) {
                                        resultCode = RESULT_UPDATED;
                                    } else {
                                        resultCode = RESULT_FETCH_FAILED;
                                    }
                                } else {
                                    resultCode = RESULT_STOP_SYNCING;
                                }
                            } else {
                                resultCode = RESULT_MISSING_UPDATE;
                            }
                        }
                    }
                    // All three branches reach this point, so every non-null cursor is closed once
                    // the result code is decided.
                    cursor.close();
                } else {
                    resultCode = RESULT_UNCHANGED;
                }
            }
        } else {
            resultCode = RESULT_MISSING_UPDATE_LEGACY;
        }

        return resultCode;
    }

    @Override
    public void onPostExecute(Integer result) {
        dispatchResult(result);
    }

    @Override
    public void onCancelled(Integer result) {
        // On cancellation only the database is notified; the listener gets no callbacks, not even
        // onDone.
        database.notifyChanged();
    }

    public void dispatchResult(Integer result) {
        // Nothing is reported once the task is cancelled or if context or listener is null.
        // Otherwise the database is notified first, then one case sets the listener's enabled
        // state, and onDone follows for every code.
        if (!isCancelled() && context != null && listener != null) {
            if (database != null) {
                database.notifyChanged();
            }
            // result is unboxed here; doInBackground always returns one of the eight codes, so it
            // is never null. For example, a stale local row with no network gives 5, which
            // disables the listener and reports no connection, while a successful fetch gives 1
            // and only disables it.
            switch (result) {
                case RESULT_MISSING_UPDATE_LEGACY:
                    if (listener != null) {
                        listener.setEnabled(true);
                        listener.onNotPremium();
                    }
                    break;
                case RESULT_STOP_ONLY:
                    if (listener != null) {
                        listener.setEnabled(true);
                        listener.onNoInternetConnection();
                    }
                    break;
                case RESULT_STOP_SYNCING:
                    if (listener != null) {
                        listener.setEnabled(false);
                        listener.onNoInternetConnection();
                    }
                    break;
                case RESULT_MISSING_UPDATE:
                    if (listener != null) {
                        listener.setEnabled(false);
                    }
                    break;
                case RESULT_FETCH_FAILED:
                    if (listener != null) {
                        listener.setEnabled(true);
                        listener.onRefresh();
                    }
                    break;
                case RESULT_MISSING_ACCOUNT:
                    if (listener != null) {
                        listener.setEnabled(true);
                        listener.onReset();
                    }
                    break;
                case RESULT_UPDATED:
                    if (listener != null) {
                        listener.setEnabled(false);
                    }
                    break;
                case RESULT_UNCHANGED:
                    if (listener != null) {
                        listener.setEnabled(true);
                        listener.onReset();
                    }
                    break;
            }
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    private boolean parseAndStoreProgress(UserProfile userProfile) {
        boolean valid = false;
        // A null response skips all parsing and returns false.
        JSONObject remoteProgress = RemoteManager.fetchStats(context);

        if (remoteProgress != null) {
            long remoteId = 0L;
            String remoteRankStats = "";
            String remotePointsStats = "";
            String remoteBeltStats = "";
            String remoteRecognitionHiraStats = "";
            String remoteWritingHiraStats = "";
            String remoteRecognitionKataStats = "";
            String remoteWritingKataStats = "";
            String remoteRecognitionKanjiStats = "";
            String remoteWritingKanjiStats = "";
            String remoteRecognitionWordStats = "";
            String remoteWritingWordStats = "";

            // Any missing key throws JSONException, which is logged and leaves valid false, so a
            // partial response is never stored. The id arrives as a string and is parsed into a
            // long.
            try {
                remoteId = Long.parseLong(remoteProgress.getString("id").toString());
                remoteRankStats = remoteProgress.getString("rank_progress").toString();
                remotePointsStats = remoteProgress.getString("points_progress").toString();
                remoteBeltStats = remoteProgress.getString("belt_levels").toString();
                remoteRecognitionHiraStats = remoteProgress.getString("hiragana_recognition").toString();
                remoteWritingHiraStats = remoteProgress.getString("hiragana_writing").toString();
                remoteRecognitionKataStats = remoteProgress.getString("katakana_recognition").toString();
                remoteWritingKataStats = remoteProgress.getString("katakana_writing").toString();
                remoteRecognitionKanjiStats = remoteProgress.getString("kanji_recognition").toString();
                remoteWritingKanjiStats = remoteProgress.getString("kanji_writing").toString();
                remoteRecognitionWordStats = remoteProgress.getString("voc_recognition").toString();
                remoteWritingWordStats = remoteProgress.getString("voc_writing").toString();
                valid = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (valid) {
                // Every value is checked, even after one has failed.
                valid = JsonValidator.isValidJson(remoteRankStats) && valid;
                valid = JsonValidator.isValidJson(remotePointsStats) && valid;
                valid = JsonValidator.isValidJson(remoteBeltStats) && valid;
                valid = JsonValidator.isValidJson(remoteRecognitionHiraStats) && valid;
                valid = JsonValidator.isValidJson(remoteWritingHiraStats) && valid;
                valid = JsonValidator.isValidJson(remoteRecognitionKataStats) && valid;
                valid = JsonValidator.isValidJson(remoteWritingKataStats) && valid;
                valid = JsonValidator.isValidJson(remoteRecognitionKanjiStats) && valid;
                valid = JsonValidator.isValidJson(remoteWritingKanjiStats) && valid;
                valid = JsonValidator.isValidJson(remoteRecognitionWordStats) && valid;
                valid = JsonValidator.isValidJson(remoteWritingWordStats) && valid;

                // For example, recognition text R and writing text W become the single value "R|W"
                // for that script or word list.
                if (valid) {
                    // Recognition and writing stats are stored together, separated by '|'.
                    String mergedHiragana = remoteRecognitionHiraStats + "|" + remoteWritingHiraStats;
                    String mergedKatakana = remoteRecognitionKataStats + "|" + remoteWritingKataStats;
                    String mergedKanji = remoteRecognitionKanjiStats + "|" + remoteWritingKanjiStats;
                    String mergedWords = remoteRecognitionWordStats + "|" + remoteWritingWordStats;
                    // Arguments are positional, and belt stats come before points stats here, the
                    // reverse of the order they were read in, so keep this order if the signature
                    // changes.
                    SessionHelper.upsertRecord(
                            context,
                            remoteId,
                            userProfile.getUsername(),
                            remoteRankStats,
                            remoteBeltStats,
                            remotePointsStats,
                            mergedHiragana,
                            mergedKatakana,
                            mergedKanji,
                            mergedWords);
                }
            }
        }

        // True only when the fetch returned data, every key was present and every value passed
        // JsonValidator, which is exactly when upsertRecord was called.
        return valid;
    }
}
