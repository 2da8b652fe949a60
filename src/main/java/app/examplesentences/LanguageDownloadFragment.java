/*
 * Checks a server for newer language packs for the user's unlocked content, downloads one zip,
 * unpacks it and imports it into the local SQLite database, then tells the target fragment that
 * the flow has ended. onCreateView gathers the installed file dates for each module and starts
 * CheckTask. The JSON reply from CheckTask either ends the flow, starts the download at once, or,
 * in confirm mode, waits for the yes or later button. The FileDownloader listener posts its events
 * to the main looper and, once the download completes, starts InstallTask, which extracts the
 * files, runs their binary blocks and SQL, records each installed file and rebuilds the indexes.
 * The volatile busy flag is shared by all phases and blocks the Back key while work runs; the exit
 * paths clear it before onFinished is called.
 */
package app.examplesentences;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.languagepacks.LanguagePackInfoForServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.content.ContentItem;
import app.content.LicenseManager;
import app.database.DatabaseHelper;
import app.database.LanguagePackDao;
import app.database.VocabularyDao;
import app.db.FtsIndexManager;
import app.db.SqliteSchemaUtils;
import app.display.DialogWindowUtils;
import app.export.RemoteManager;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import data.filename.FileNameInfo;
import data.filename.LanguageInstallRecord;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * A non-cancelable dialog that walks through three phases: checking the server, downloading the
 * pack and installing it. Each phase moves to the next through UI-thread callbacks.
 */
public class LanguageDownloadFragment extends DialogFragment {

    /**
     * Values for the ARG_OPERATING_MODE argument. In the default mode the download starts as soon
     * as the server reports new files. In MODE_CONFIRM_FIRST the yes and later buttons are shown
     * first.
     */
    public static int DEFAULT_OPERATING_MODE = 0;
    public static int MODE_CONFIRM_FIRST    = 1;
    public static String ARG_OPERATING_MODE = "operating_mode";

    /**
     * Language code taken from preferences; it is sent to the server and used to look up install
     * records.
     */
    private String                 locale;
    private int                    operatingMode = 0;
    /**
     * The last server reply whose count was above zero. onYesClicked reads its file and token
     * keys, so it is set before the confirm buttons appear.
     */
    private JSONObject             serverInfo;
    private ContentLoadingProgressBar  checkingProgress;
    private ProgressBar            downloadProgress;
    private ProgressBar            installProgress;
    private LinearLayout           installingInfo;
    private RelativeLayout         perIntervalInstallLayout;
    private LinearLayout           downloadingInfo;
    private MaterialButton         laterButton;
    private MaterialButton         yesButton;
    private TextView               waitText;
    /**
     * True while checking, downloading or installing. It is volatile because downloader callbacks
     * and task code change it while the key listener reads it on the UI thread.
     */
    private volatile boolean       busy = false;
    /**
     * Id returned by FileDownloader.start(). onPause pauses the download when this is nonzero and
     * then resets it to 0.
     */
    private volatile int           downloadId = 0;
    private LanguagePackDao        languageDao;
    private Cursor                 cursor;
    private InstallTask            installTask;
    private CheckTask              checkTask;
    /**
     * The target fragment, cast in onCreateView. It may be null, so every call on it is
     * null-checked.
     */
    private LanguageDownloadCallback callback;

    /**
     * Implemented by the target fragment and called when the flow ends, whether it succeeded,
     * failed or was declined.
     */
    public interface LanguageDownloadCallback { void onFinished(); }

    /**
     * Builds one server request entry for each non-null unlocked content item. Each entry pairs
     * the item's type and detail with the current locale and with the latest file date from the
     * local install record. Returns an empty list, never null, when nothing is unlocked.
     */
    private ArrayList<LanguagePackInfoForServer> collectPackInfos() {
        ArrayList<ContentItem> md = LicenseManager.getUnlockedItems(getActivity());
        ArrayList<LanguagePackInfoForServer> result = new ArrayList<>();
        if (md == null || md.size() <= 0) return result;

        for (int x = 0; x < md.size(); x++) {
            ContentItem mdi = md.get(x);
            if (mdi == null) continue;

            Cursor c = languageDao.queryByModuleAndLocale(null, mdi.getType(), locale);
            // A cursor with at least one row becomes the installed record. Otherwise a record with
            // empty file fields is built for this module and locale, and its date is the one sent.
            LanguageInstallRecord record = (c != null && c.getCount() > 0)
                    ? new LanguageInstallRecord(c)
                    : new LanguageInstallRecord(mdi.getType(), locale, "", "", "", "");
            if (c != null) c.close();

            LanguagePackInfoForServer lps = new LanguagePackInfoForServer();
            lps.setModuleId(mdi.getType());
            lps.setLocale(locale);
            lps.setModuleKey(mdi.getDetail());
            lps.setLatestInstalledFileDate(record.getLatestFileDate());
            result.add(lps);
        }
        return result;
    }

    private void notifyCallbackFinished() { if (callback != null) callback.onFinished(); }

    /** Run only while this fragment is still attached to its host/activity. */
    private void runIfAdded(Runnable action) {
        // Once the fragment is detached, getActivity() returns null and the views may be gone, so
        // skipped actions are dropped rather than queued.
        if (!isAdded()) return;
        action.run();
    }

    /** Run only while still attached — for delayed work returning to the UI thread. */
    private void runDelayedIfAdded(Runnable action) {
        if (!isAdded()) return;
        action.run();
    }

    /**
     * Handler on the main looper, so work posted from downloader threads and delayed finishes runs
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the action to the main thread. The attached check is made when the action runs, not
     * when it is posted.
     */
    private void postIfAdded(Runnable action) {
        mainHandler.post(() -> runIfAdded(action));
    }

    /**
     * The delay is in milliseconds. The attached check is made at run time, so a dialog that goes
     * away during the delay does nothing.
     */
    private void postDelayedIfAdded(long delay, Runnable action) {
        mainHandler.postDelayed(() -> runDelayedIfAdded(action), delay);
    }

    /**
     * Starts the zip download for a server file name and token. Without a network it shows an
     * alert, clears busy and finishes at once. Otherwise it removes old zips, shows the download
     * section and hands the job to FileDownloader. The listener then drives the progress bar and
     * later starts InstallTask.
     */
    private void downloadLanguagePack(String fileName, String fileToken, String locale) {
        if (!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            JaSenseiApplication.showAlert("Error", "Internet Connection Unavailable", getActivity());
            busy = false;
            if (callback != null) callback.onFinished();
            return;
        }

        // Clean old zips
        ExternalStorageManager m = new ExternalStorageManager(getActivity());
        // Only top-level files ending in .zip are deleted, and only when external storage reports
        // as mounted. Subdirectories are left alone.
        if (m.refreshMountState()) {
            File dir = new File(m.getExternalPath());
            if (dir.isDirectory()) {
                File[] fs = dir.listFiles();
                if (fs != null) {
                    for (File f : fs) {
                        if (f == null || !f.isFile()) continue;
                        String name = f.getName();
                        if (name != null && name.endsWith(".zip")) {
                            //noinspection ResultOfMethodCallIgnored
                            f.delete();
                        }
                    }
                }
            }
        }

        // Must run before getImpl() is used below.
        com.liulishuo.filedownloader.FileDownloader.setup(getActivity());

        final String url       = RemoteManager.buildLanguagePackUrl(getActivity(), fileName, fileToken, locale);
        // A fixed file name: each run writes to the same zip path, which is later handed to
        // InstallTask.
        final String zipPath   = m.getExternalPath() + File.separator + "languagepack.zip";

        // initial UI status
        downloadingInfo.setVisibility(View.VISIBLE);
        installingInfo.setVisibility(View.INVISIBLE);
        downloadProgress.setProgress(0);
        downloadProgress.setMax(100);

        // setPath with false treats zipPath as a file path, not a directory. Progress callbacks
        // are limited to 300 for the whole download, and the library retries up to five times
        // before error is called.
        downloadId = FileDownloader.getImpl()
                .create(url)
                .setPath(zipPath, false)
                .setCallbackProgressTimes(300)
                .setTag("JA Sensei - Language pack")
                .setAutoRetryTimes(5)
                .setListener(new FileDownloadListener() {
                    // Runs on the main thread through postIfAdded. It passes the application
                    // context so the install task does not hold on to the activity.
                    private void onDownloadDone(String filePath) {
                        runIfAdded(() -> {
                            // Switch UI to install phase
                            downloadProgress.setProgress(100);
                            // Both sections stay visible: the download bar is filled to 100 and
                            // the install bar appears below it.
                            installingInfo.setVisibility(View.VISIBLE);
                            Context app = getActivity().getApplicationContext();
                            installTask = new InstallTask(app, filePath);
                            installTask.execute();
                        });
                    }

                    // busy is cleared before the attached check, so it drops even if the dialog is
                    // already gone.
                    private void onError() {
                        busy = false;
                        runIfAdded(() -> {
                            Toast.makeText(getActivity(), "Téléchargement échoué", Toast.LENGTH_LONG).show();
                            if (callback != null) callback.onFinished();
                        });
                    }

                    // Called on the main thread through postIfAdded.
                    private void updateDownloadProgress(int progress) {
                        downloadProgress.setProgress(progress);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        postIfAdded(() -> onDownloadDone(zipPath));
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable t) {
                        Log.e("LanguageDownload", "Download error", t);
                        // The task is paused before the error is posted to the UI thread.
                        if (task != null) task.pause();
                        postIfAdded(this::onError);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int doneBytes, int totalBytes) {
                        // A zero or unknown total is skipped, which also avoids a division by
                        // zero.
                        if (totalBytes <= 0) return;
                        // Widened to long before multiplying so large files do not overflow int.
                        // For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                        // 60,000,000 = 50, where int arithmetic would have wrapped.
                        int progress = ((int)(((long) doneBytes * 100L) / (long) totalBytes));
                        postIfAdded(() -> updateDownloadProgress(progress));
                    }

                    // Paused, pending and warn need no UI reaction here.
                    @Override public void paused(BaseDownloadTask task, int doneBytes, int totalBytes) { }
                    @Override public void pending(BaseDownloadTask task, int doneBytes, int totalBytes) { }
                    @Override public void warn(BaseDownloadTask task) { }
                })
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Removes the dialog title and blocks cancel and touch-outside dismissal. The key listener
        // consumes Back only while busy.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && busy) {
                        // Back reaches the listener on both key down and key up. Both are
                        // consumed, but the toast is shown only on up, so one press gives one
                        // toast.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Toast.makeText(getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // Records the selected language as a custom key on crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("selected_language", AppPreferences.getLanguage(getActivity()));
        View root = inflater.inflate(R.layout.fragment_options_language_download, parent, false);

        // Throws ClassCastException if the target fragment does not implement the callback. Stays
        // null when no target is set.
        callback    = (LanguageDownloadCallback) getTargetFragment();
        languageDao = new LanguagePackDao(getActivity());
        // Opened here and closed in onDestroy. InstallTask also writes install records through it
        // from its background thread.
        languageDao.open();

        // find views
        checkingProgress         = root.findViewById(R.id.checking_new_files_progressbar);
        downloadProgress         = root.findViewById(R.id.progress_downloading);
        installProgress          = root.findViewById(R.id.progress_installing);
        installingInfo           = root.findViewById(R.id.installing_info);
        downloadingInfo          = root.findViewById(R.id.downloading_info);
        perIntervalInstallLayout = root.findViewById(R.id.per_interval_install_interface);
        laterButton              = root.findViewById(R.id.button_later);
        yesButton                = root.findViewById(R.id.button_yes);
        waitText                 = root.findViewById(R.id.please_wait);

        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);

        locale = AppPreferences.getLanguage(getActivity());
        // The mode is the default unless arguments override it. The wait text is made visible only
        // when arguments exist and select the default mode.
        operatingMode = DEFAULT_OPERATING_MODE;
        if (getArguments() != null) {
            operatingMode = getArguments().getInt(ARG_OPERATING_MODE, DEFAULT_OPERATING_MODE);
            if (operatingMode == DEFAULT_OPERATING_MODE) {
                waitText.setVisibility(View.VISIBLE);
            }
        }

        // Set before the check starts so Back stays blocked during the server round trip.
        busy = true;

        ArrayList<LanguagePackInfoForServer> packList = collectPackInfos();
        // With nothing unlocked there is nothing to ask the server about, so the dialog finishes
        // after one second.
        if (packList.size() > 0) {
            checkTask = new CheckTask(getActivity(), packList, locale);
            checkTask.execute();
        } else {
            busy = false;
            postDelayedIfAdded(1000, this::notifyCallbackFinished);
        }

        yesButton.setOnClickListener(this::onYesClicked);
        laterButton.setOnClickListener(this::onLaterClicked);

        return root;
    }

    /**
     * Reachable only after CheckTask has stored a reply with count above zero and shown the
     * buttons, so serverInfo is set. A missing file or token key ends the flow with an error
     * toast.
     */
    private void onYesClicked(View v) {
        busy = true;
        perIntervalInstallLayout.setVisibility(View.GONE);
        waitText.setVisibility(View.VISIBLE);
        try {
            downloadLanguagePack(serverInfo.getString("file"),
                    serverInfo.getString("token"),
                    locale);
        } catch (JSONException e) {
            Log.e("LanguageDownload", "Invalid JSON", e);
            busy = false;
            if (isAdded()) Toast.makeText(getActivity(), "Erreur interne (JSON)", Toast.LENGTH_SHORT).show();
            if (callback != null) callback.onFinished();
        }
    }

    /**
     * Declines the update: nothing is downloaded and the host is told to finish.
     */
    private void onLaterClicked(View v) {
        busy = false;
        if (callback != null) callback.onFinished();
    }

    /**
     * cancel(true) lets the isCancelled checks in the tasks stop work between zip entries or SQL
     * files. The DAO opened in onCreateView is closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (installTask != null) { installTask.cancel(true); installTask = null; }
        if (checkTask != null)   { checkTask.cancel(true);   checkTask   = null; }
        if (languageDao != null) languageDao.closeDatabase();
        if (cursor != null) { cursor.close(); cursor = null; }
    }

    /**
     * Leaving the screen pauses the download and clears busy. downloadId is reset so no second
     * pause is sent, and any error from the downloader is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (downloadId != 0) {
                FileDownloader.getImpl().pause(downloadId);
                downloadId = 0;
            }
        } catch (Exception ignored) {}
        busy = false;
    }

    /**
     * Sets the dialog width to 93% of the screen on small screens and 40% on large ones, as chosen
     * by the screen_is_large resource.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }
    }

    /**
     * Asks the server which packs are newer than the installed dates. On the UI thread it turns
     * the JSON reply into one of three outcomes: up to date, confirm first, or immediate download.
     * The context is held weakly so the network call does not keep the activity alive.
     */
    private class CheckTask extends AsyncTask<String, Void, JSONObject> {

        private final WeakReference<Context> contextRef;
        private final ArrayList<LanguagePackInfoForServer> packInfos;
        private final String localeCode;

        CheckTask(Context context, ArrayList<LanguagePackInfoForServer> packInfos, String localeCode) {
            this.packInfos  = packInfos;
            this.contextRef = new WeakReference<>(context);
            this.localeCode = localeCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runIfAdded(() -> checkingProgress.show());
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Context c = contextRef.get();
            // If the context has been collected, the result is null, which is handled like an
            // empty reply.
            if (c == null) return null;
            return RemoteManager.checkAvailableLanguagePacks(c, packInfos, localeCode);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            runIfAdded(() -> {
                checkingProgress.hide();
                if (json == null) {
                    // No content → treat as up-to-date
                    busy = false;
                    // The delayed action checks isAdded itself and also runs through
                    // postDelayedIfAdded, so it does nothing once the fragment is detached.
                    postDelayedIfAdded(2000, () -> {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.language_data_uptodate, Toast.LENGTH_LONG).show();
                        if (callback != null) callback.onFinished();
                    });
                    return;
                }

                try {
                    // getInt throws JSONException when count is missing or not a number; that case
                    // lands in the catch below.
                    int count = json.getInt("count");
                    if (count > 0) {
                        serverInfo = json;
                        // In confirm mode busy is cleared so Back works while waiting for yes or
                        // later. Otherwise busy stays set through the download and install.
                        if (operatingMode == MODE_CONFIRM_FIRST) {
                            perIntervalInstallLayout.setVisibility(View.VISIBLE);
                            waitText.setVisibility(View.GONE);
                            busy = false;
                        } else {
                            perIntervalInstallLayout.setVisibility(View.GONE);
                            downloadLanguagePack(json.getString("file"), json.getString("token"), localeCode);
                        }
                    } else {
                        // same as no content
                        busy = false;
                        // The delay here is 1.5 seconds, compared with 2 seconds for a null reply.
                        postDelayedIfAdded(1500, () -> {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), R.string.language_data_uptodate, Toast.LENGTH_LONG).show();
                            if (callback != null) callback.onFinished();
                        });
                    }
                } catch (JSONException e) {
                    Log.e("LanguageDownload", "JSON parse error", e);
                    busy = false;
                    // A malformed reply is also reported as up to date, and the flow ends at once.
                    if (isAdded()) Toast.makeText(getActivity(), R.string.language_data_uptodate, Toast.LENGTH_LONG).show();
                    if (callback != null) callback.onFinished();
                }
            });
        }
    }

    /**
     * Extracts the downloaded zip into the .translations folder, imports each extracted file into
     * the database and deletes it, then rebuilds the vocabulary indexes and full-text search. A
     * failure in extraction, SQL execution or the rebuild makes the result false, but later
     * entries and files still run. The progress field is shared between the background work and
     * onProgressUpdate.
     */
    private class InstallTask extends AsyncTask<ContentItem, Integer, Boolean> {
        private final Context context;
        private final ExternalStorageManager storage;
        private final String zipPath;
        private final String translationsDir;
        /**
         * Counts file entries during extraction, is set to two thirds of totalEntries before each
         * SQL file, and ends at totalEntries.
         */
        private int progress = 0;
        private int totalEntries = 0;
        private boolean ftsDropped = false;
        /**
         * Set once openDatabase2 succeeds. The index and FTS rebuild runs only when it is true.
         */
        private boolean databaseOpened = false;

        /**
         * Runs on the calling UI thread: it opens the zip to size the install bar and prepares the
         * extraction folder before execute() is called.
         */
        InstallTask(Context context, final String zipPath) {
            this.context = context;
            this.storage = new ExternalStorageManager(context);
            this.zipPath = zipPath;
            this.translationsDir = storage.getExternalPath() + File.separator + ".translations";
            this.progress = 0;
            this.totalEntries = 0;

            // Count entries to show determinate progress
            File f = new File(zipPath);
            if (f.exists() && f.isFile()) {
                try (ZipFile zf = new ZipFile(f)) {
                    // ZipFile.size() counts every entry, directories included, so the bar maximum
                    // can be higher than the number of files extracted.
                    totalEntries = zf.size();
                    installProgress.setProgress(0);
                    installProgress.setMax(totalEntries);
                } catch (IOException e) {
                    Log.e("InstallTask", "Zip open failed: " + zipPath, e);
                    totalEntries = 0;
                }
            }

            // Ensure translations dir exists and is clean
            File d = new File(translationsDir);
            // mkdir creates only the last folder level, so the external path must already exist.
            // An existing folder is emptied of files, but its subdirectories stay.
            if (!d.exists() || !d.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                d.mkdir();
            } else {
                File[] fs = d.listFiles();
                if (fs != null) {
                    for (File x : fs) {
                        if (x != null && !x.isDirectory()) {
                            //noinspection ResultOfMethodCallIgnored
                            x.delete();
                        }
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(ContentItem... contents) {

            // Read once at the start; the rebuild step at the end uses this value.
            final boolean hasFts = JaSenseiApplication.isFtsEnabled(context);

            File zip = new File(zipPath);
            // A missing zip fails before any database change.
            if (!zip.exists() || !zip.isFile()) {
                FtsIndexManager.setInstallState(context, 0);
                return false;
            }

            File outDir = new File(translationsDir);

            Boolean overall = true;

            try (InputStream fis = new FileInputStream(zip);
                 ZipInputStream zis = new ZipInputStream(fis)) {

                ZipEntry ze;
                // 32 KiB copy buffer, also used as the buffer size of the output stream.
                final int BUF = 32 * 1024;
                byte[] buffer = new byte[BUF];
                // 90 MiB, or 94,371,840 bytes, counted across all entries together rather than per
                // file. total is never reset, so once the cap is passed, each later entry that has
                // data fails as well.
                final long MAX_TOTAL = 90L * 1024 * 1024; // cap on total uncompressed output
                long total = 0;

                while ((ze = zis.getNextEntry()) != null) {
                    // Cancellation is checked once per entry, before it is extracted.
                    if (isCancelled()) {
                        FtsIndexManager.setInstallState(context, 0);
                        return false;
                    }

                    try {
                        // Throws for any entry whose resolved path lies outside outDir. The
                        // IllegalStateException is caught below, so only that entry is skipped and
                        // the result becomes false.
                        String filename = resolveZipEntry(ze.getName(), outDir);

                        if (ze.isDirectory()) {
                            File dir = new File(filename);
                            if (!dir.isDirectory()) //noinspection ResultOfMethodCallIgnored
                                dir.mkdirs();
                        } else {
                            // Counted only for file entries, so progress stays at or below
                            // totalEntries.
                            progress++;
                            publishProgress(progress);

                            File outFile = new File(filename);
                            File parent = outFile.getParentFile();
                            if (parent != null && !parent.exists()) //noinspection ResultOfMethodCallIgnored
                                parent.mkdirs();

                            // Write to the file directly
                            try (BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(outFile), BUF)) {

                                int read;
                                // ZipInputStream returns -1 at the end of the current entry, not
                                // at the end of the archive, so this copies one entry only.
                                while ((read = zis.read(buffer, 0, BUF)) != -1) {
                                    total += read;
                                    if (total > MAX_TOTAL)
                                        throw new IllegalStateException("Too much output from ZIP. Max is " + MAX_TOTAL);
                                    bos.write(buffer, 0, read);
                                }
                                bos.flush();
                            }
                        }
                    } catch (ZipException e) {
                        // ZipException is caught before IOException because it is a subclass of
                        // it. Either one marks the result false and moves on to the next entry.
                        Log.w("Unzip", "Invalid zip entry: " + e.getMessage());
                        overall = false;
                    } catch (IllegalStateException | IOException e) {
                        Log.e("Unzip", "Failed to process entry: " + ze.getName(), e);
                        overall = false;
                    } finally {
                        // closeEntry is always tried so the stream is positioned for getNextEntry,
                        // even after a failed write.
                        try { zis.closeEntry(); } catch (Exception ignored) {}
                    }
                }
            } catch (IOException e) {
                // A failure to read the archive itself stops the install before any database
                // change.
                Log.e("Unzip", "Zip read failed", e);
                FtsIndexManager.setInstallState(context, 0);
                return Boolean.FALSE;
            }

            // Cleanup zip; we’ll import from extracted files next
            //noinspection ResultOfMethodCallIgnored
            zip.delete();

            // Collect SQL files: the first 100_* file goes first
            File[] files = new File(translationsDir).listFiles();

            DatabaseHelper dbh = null;
            SQLiteDatabase db = null;

            try {
                dbh = DatabaseHelper.getInstance(context);
                // openDatabase2 is paired with closeDatabase2 in the outer finally, which runs on
                // every path after this point.
                db = dbh.openDatabase2();
                databaseOpened = true;

                // The install state is set to 0 before the full-text tables are dropped. It stays
                // 0 unless the rebuild at the end succeeds with FTS enabled.
                FtsIndexManager.setInstallState(context, 0);
                try {
                    // FTS and the vocabulary indexes are removed before the bulk changes and
                    // recreated after all files. A failed drop is only logged, and the install
                    // continues.
                    FtsIndexManager.dropFts(db);
                    ftsDropped = true;
                } catch (Exception e) {
                    Log.w("InstallTask", "FTS drop failed (continue): " + e.getMessage());
                }
                try {
                    SqliteSchemaUtils.dropIndexes(db, "vocabulary");
                } catch (Exception e) {
                    Log.w("InstallTask", "Index drop failed (continue): " + e.getMessage());
                }

                // listFiles returns no defined order, so the base file is the first 100_ file it
                // happens to return. The other files follow in that same unspecified order.
                ArrayList<File> base = new ArrayList<>();
                ArrayList<File> others = new ArrayList<>();
                if (files != null) {
                    for (File f : files) {
                        if (f == null || !f.isFile())
                            continue;
                        if (f.getName().startsWith("100_")) {
                            base.add(f);
                        } else {
                            others.add(f);
                        }
                    }
                }
                ArrayList<File> sorted = new ArrayList<>();
                if (base.size() > 0) {
                    sorted.add(base.get(0));
                }
                sorted.addAll(others);

                for (File f : sorted) {
                    // Cancellation stops before the next file. Files already committed stay in the
                    // database.
                    if (isCancelled()) {
                        FtsIndexManager.setInstallState(context, 0);
                        overall = false;
                        break;
                    }
                    if (f == null || !f.isFile()) continue;

                    // ---- Embedded binary blocks ----
                    try {
                        // Binary blocks use their own transactions and finish before this file's
                        // SQL transaction starts, so a failed block does not undo the file's SQL,
                        // and a failed SQL statement does not undo the blocks.
                        int[] counts = importEmbeddedBlocks(f, db);
                        if (counts[0] > 0 || counts[1] > 0) {
                            Log.i("InstallTask", "Binary blocks: vocabulary="+counts[0]+", phrases="+counts[1]+" from "+f.getName());
                        }
                    } catch (Exception e) {
                        Log.e("InstallTask", "Binary blocks install failed for " + f.getName(), e);
                        // Keep going: still allow SQL execution below as a fallback
                    }

                    // phase holds the end marker while a binary block is being skipped. previous
                    // keeps the last executed statement for the error log.
                    String phase = null;
                    String previous = null;
                    boolean fileOk = false;
                    // One transaction per file. When a statement fails, setTransactionSuccessful
                    // is never called, so endTransaction rolls back every statement of that file.
                    db.beginTransaction();
                    try {
                        try (BufferedReader BR = new BufferedReader(
                                new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8),
                                8192)) {
                            String query;
                            boolean opened = false;
                            // Set before each file to two thirds of the total. For example,
                            // totalEntries of 9 gives 9 - 3 = 6.
                            progress = totalEntries - totalEntries / 3;
                            publishProgress(progress);
                            while ((query = BR.readLine()) != null) {
                                // Inside a block, lines are skipped until one starts with the
                                // stored end marker; importEmbeddedBlocks has already handled
                                // those lines.
                                if (opened) {
                                    if (query.startsWith(phase)) {
                                        opened = false;
                                        phase = null;
                                    }
                                    continue;
                                }
                                if (query.startsWith("-- VOC2TRAD-BEGIN")) {
                                    phase = "-- VOC2TRAD-END";
                                    opened = true;
                                } else if (query.startsWith("-- PHR2TRAD-BEGIN")) {
                                    phase = "-- PHR2TRAD-END";
                                    opened = true;
                                } else if (!query.isEmpty() && !query.startsWith("--")) {
                                    // INSERT statements get their double-quoted values rewritten as single-quoted ones,
                                    // with each apostrophe inside doubled
                                    if (query.regionMatches(true, 0, "INSERT", 0, 6)) {
                                        // For example, INSERT INTO t VALUES("it's") becomes INSERT
                                        // INTO t VALUES('it''s'). quoteReplacement keeps any $ or
                                        // backslash in a value literal, and a quoted value cannot
                                        // itself contain a double quote.
                                        Matcher quoted = Pattern.compile("\\\"([^\\\"]*)\\\"").matcher(query);
                                        StringBuffer rewritten = new StringBuffer();
                                        while (quoted.find()) {
                                            quoted.appendReplacement(rewritten, Matcher.quoteReplacement("'" + quoted.group(1).replace("'", "''") + "'"));
                                        }
                                        quoted.appendTail(rewritten);
                                        query = rewritten.toString();
                                    }
                                    previous = query;
                                    // Each non-empty, non-comment line is run as one statement, so
                                    // a statement must not span lines.
                                    db.execSQL(query);
                                }
                            }
                            db.setTransactionSuccessful();
                            fileOk = true;
                        }
                    } catch (SQLiteException sqlE) {
                        String q = (previous == null) ? "" : previous;
                        // The logged statement is cut to 300 characters followed by an ellipsis.
                        if (q.length() > 300) q = q.substring(0, 300) + "...";
                        Log.e("InstallTask", "SQLite error in file " + f.getName() + " near: " + q, sqlE);
                        overall = false;
                    } catch (IOException ioE) {
                        Log.e("InstallTask", "IO error in file " + f.getName(), ioE);
                        overall = false;
                    } finally {
                        // Always ends the transaction. Without the success flag, this rolls back
                        // the file's statements.
                        try { db.endTransaction(); } catch (Exception ignored) {}
                    }

                    // Record installation metadata for this file
                    if (fileOk) try {
                        FileNameInfo info = new FileNameInfo(f);

                        // Today's date is used as both "latest file date" and "latest installed" date.
                        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

                        // One row per (moduleId, locale)
                        languageDao.deleteByModuleAndLocale(Integer.parseInt(info.getCategory()), info.getType());

                        // A category that does not parse as an integer throws here. It lands in
                        // the catch below and only skips the bookkeeping for this file.
                        LanguageInstallRecord r = new LanguageInstallRecord(
                                Integer.parseInt(info.getCategory()), // module_id
                                info.getType(), // locale
                                info.getName(),
                                info.getFile().getName(), // original file name
                                today, // latest file date
                                today  // latest installed date
                        );
                        languageDao.insert(r);
                    } catch (Exception e) {
                        // Do not fail the installation if bookkeeping fails.
                        Log.w("InstallTask", "Could not record installation metadata for " + f.getName(), e);
                    }

                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }

                // ---- Rebuild indexes & FTS after ALL packs are installed ----
                try {
                    // Indexes are recreated even if some files failed. With FTS enabled, the state
                    // is 2 during the rebuild and 1 after population; otherwise it is 0.
                    if (databaseOpened) {
                        new VocabularyDao(context).createIndexes(db);
                        if (hasFts) {
                            FtsIndexManager.setInstallState(context, 2);
                            FtsIndexManager.createFts(db, true);
                            FtsIndexManager.populateIndex(db, true);
                            FtsIndexManager.setInstallState(context, 1);
                        } else {
                            FtsIndexManager.setInstallState(context, 0);
                        }
                    } else {
                        FtsIndexManager.setInstallState(context, 0);
                    }
                } catch (Exception e) {
                    Log.e("InstallTask", "Index/FTS rebuild failed", e);
                    FtsIndexManager.setInstallState(context, 0);
                    overall = false;
                }
                // The bar is filled to totalEntries at the end, whatever the outcome.
                progress = totalEntries;
                publishProgress(progress);
            } catch (Exception e) {
                // Any error not caught earlier, including a failed database open, returns false.
                Log.e("InstallTask", "Install failed", e);
                FtsIndexManager.setInstallState(context, 0);
                return Boolean.FALSE;
            } finally {
                // closeDatabase2 runs on every path here, including cancellation and failures.
                try { DatabaseHelper.getInstance(context).closeDatabase2(); } catch (Exception ignored) {}
            }
            return overall;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Sets the bar from the progress field as it stands when this runs on the UI thread.
            runIfAdded(() -> installProgress.setProgress(progress));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // busy is cleared only while the fragment is attached. The result toast and onFinished
            // follow half a second later.
            runIfAdded(() -> {
                busy = false;
                postDelayedIfAdded(500, () -> {
                    if (!isAdded()) return;
                    if (Boolean.TRUE.equals(result)) {
                        Toast.makeText(getActivity(), R.string.language_data_uptodate, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Erreur lors de l'installation", Toast.LENGTH_LONG).show();
                    }
                    if (callback != null) callback.onFinished();
                });
            });
        }

        // ---- Embedded binary blocks importer (VOC2TRAD/PHR2TRAD) ----------------------------

        private int[] importEmbeddedBlocks(File f, SQLiteDatabase db) throws IOException {
            // Quick reject: not a txt file
            if (!f.getName().endsWith(".txt")) return new int[]{0,0};
            // Only .txt files get this far. Scans for VOC2TRAD or PHR2TRAD blocks, each made of a
            // BEGIN marker line, optional COUNT and BASE64-GZIP header lines, payload lines
            // starting with "-- ", and the matching END marker. Each block's base64 text is
            // decoded, gunzipped and passed to the matching importer in its own transaction.
            // Returns the number of vocabulary rows and phrase rows updated.
            int vocCount = 0, phrCount = 0;

            // Reuse statements
            SQLiteStatement stmtVoc = null;
            // Compiled on first use and reused for every block of the same kind in this file;
            // closed in the finally.
            SQLiteStatement stmtPhr = null;

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8), 8192)) {

                String line; boolean inBlock = false; StringBuilder b64 = null; String kind = null;

                while ((line = br.readLine()) != null) {
                    if (!inBlock) {
                        if (line.startsWith("-- VOC2TRAD-BEGIN")) {
                            // A fresh builder, sized ahead for 16M characters, is created for each
                            // block.
                            inBlock = true; kind = "T"; b64 = new StringBuilder(16 * 1024 * 1024); continue;
                        } else if (line.startsWith("-- PHR2TRAD-BEGIN")) {
                            inBlock = true; kind = "P"; b64 = new StringBuilder(16 * 1024 * 1024); continue;
                        }
                        continue;
                    } else {
                        if (line.startsWith("-- COUNT:")) {
                            // The COUNT value is parsed but not used, and a bad number is ignored.
                            try { Integer.parseInt(line.substring(9).trim()); } catch (Exception ignore) {}
                            continue;
                        }
                        if (line.startsWith("-- BASE64-GZIP:")) continue;

                        // End markers per type
                        if (("T".equals(kind) && line.startsWith("-- VOC2TRAD-END")) ||
                                ("P".equals(kind) && line.startsWith("-- PHR2TRAD-END"))) {

                            // Decode + gunzip → InputStream for the core importer
                            if (b64 != null && b64.length() > 0) {
                                // Decodes the whole block at once. A malformed payload makes
                                // Base64.decode throw IllegalArgumentException out of this method,
                                // and the caller only logs it.
                                byte[] gz = Base64.decode(b64.toString(), Base64.DEFAULT);
                                InputStream is = new GZIPInputStream(new ByteArrayInputStream(gz));
                                try {
                                    if ("T".equals(kind)) {
                                        // Non-exclusive transaction. If the importer throws,
                                        // endTransaction runs without success, the block's updates
                                        // roll back, and the exception leaves the method.
                                        db.beginTransactionNonExclusive();
                                        try {
                                            if (stmtVoc == null) stmtVoc = db.compileStatement(
                                                    "UPDATE vocabulary SET mot_trad=?,commentaire_trad=? WHERE _id=?");
                                            vocCount += importVocabularyBlocks(is, stmtVoc, db);
                                            db.setTransactionSuccessful();
                                        } finally { db.endTransaction(); }
                                    } else {
                                        db.beginTransactionNonExclusive();
                                        try {
                                            if (stmtPhr == null) stmtPhr = db.compileStatement(
                                                    "UPDATE phrases SET meaning_trad=?,comment_trad=?,personnage_nom_trad=? WHERE _id=?");
                                            phrCount += importPhraseBlocks(is, stmtPhr, db);
                                            db.setTransactionSuccessful();
                                        } finally { db.endTransaction(); }
                                    }
                                } finally {
                                    try { is.close(); } catch (Exception ignored) {}
                                }
                            }
                            // Reset so the next BEGIN marker starts a new block.
                            inBlock = false; kind = null; b64 = null;
                            continue;
                        }

                        // Inside a block, lines that do not start with "-- " are ignored. The
                        // three-character prefix is removed and a newline is added after each
                        // chunk.
                        if (line.startsWith("-- ")) {
                            // continuation line begins with '-- '
                            b64.append(line.substring(3));
                            b64.append('\n');
                        }
                    }
                }
            } finally {
                if (stmtVoc != null) {
                    try { stmtVoc.close(); } catch (Exception ignored) {}
                }
                if (stmtPhr != null) {
                    try { stmtPhr.close(); } catch (Exception ignored) {}
                }
            }
            return new int[]{vocCount, phrCount};
        }

        /**
         * Resolves the entry against outDir using canonical paths, which removes .. parts, and
         * accepts it only if it lies under outDir plus a separator. For example, a/b.sql gives
         * outDir/a/b.sql and is returned, while ../x.sql resolves beside outDir and throws. An
         * entry that names outDir itself also fails, because the separator is required.
         */
        private final String resolveZipEntry(final String entryName, final File intendedDir) throws IOException {
            File f = new File(intendedDir, entryName);
            String canonicalPath = f.getCanonicalPath();
            String iCanonicalPath = intendedDir.getCanonicalPath();
            if (canonicalPath.startsWith(iCanonicalPath.endsWith(File.separator)?iCanonicalPath:iCanonicalPath+File.separator)) {
                return canonicalPath;
            } else {
                throw new IllegalStateException("Found Zip Path Traversal Vulnerability with " + canonicalPath);
            }
        }

        /**
         * Reads sub-blocks until the stream ends. Each sub-block is the byte 'T', the byte 2, a
         * varint record count, and then for each record a varint row id and two length-prefixed
         * strings. Returns the rows actually changed, so ids missing from the table add 0. The end
         * of the stream is accepted only at a sub-block boundary; anywhere else it raises
         * IOException.
         */
        private int importVocabularyBlocks(InputStream is, SQLiteStatement stmt, SQLiteDatabase db) throws IOException {
            int updated = 0;
            while (true) {
                int m1 = is.read();
                if (m1 == -1) break;  // clean EOS: no more records
                int m2 = is.read();
                // m2 is -1 when the stream ends right after the first byte, which also fails this
                // check.
                if (m1 != 'T' || m2 != 2) throw new IOException("Invalid VOC2TRAD sub-block header: " + m1 + "/" + m2);

                long count = readVarint(is);
                for (long i = 0; i < count; i++) {
                    long id = readVarint(is);
                    String mot = readLengthPrefixedText(is);
                    String com = readLengthPrefixedText(is);
                    stmt.clearBindings();
                    stmt.bindString(1, mot!=null?mot:"");
                    stmt.bindString(2, com!=null?com:"");
                    stmt.bindLong(3, id);
                    updated += stmt.executeUpdateDelete();
                    // Lets other threads take the database when it is contended, checked at i = 0,
                    // 2000, 4000 and so on.
                    if ((i % 2000) == 0) db.yieldIfContendedSafely();
                }
            }
            return updated;
        }

        /**
         * Same layout as the vocabulary importer, but with header byte 'P' and three strings,
         * bound to meaning_trad, comment_trad and personnage_nom_trad.
         */
        private int importPhraseBlocks(InputStream is, SQLiteStatement stmt, SQLiteDatabase db) throws IOException {
            int updated = 0;
            while (true) {
                int m1 = is.read();
                if (m1 == -1) break;  // clean EOS
                int m2 = is.read();
                if (m1 != 'P' || m2 != 2) throw new IOException("Invalid PHR2TRAD sub-block header: " + m1 + "/" + m2);

                long count = readVarint(is);
                for (long i = 0; i < count; i++) {
                    long id = readVarint(is);
                    String s1 = readLengthPrefixedText(is);
                    String s2 = readLengthPrefixedText(is);
                    String s3 = readLengthPrefixedText(is);
                    stmt.clearBindings();
                    stmt.bindString(1, s1!=null?s1:"");
                    stmt.bindString(2, s2!=null?s2:"");
                    stmt.bindString(3, s3!=null?s3:"");
                    stmt.bindLong(4, id);
                    updated += stmt.executeUpdateDelete();
                    if ((i % 2000) == 0) db.yieldIfContendedSafely();
                }
            }
            return updated;
        }

        /**
         * Unsigned LEB128: seven bits per byte, lowest group first, with the high bit set on every
         * byte except the last, up to ten bytes. For example, bytes 0xAC 0x02 give 0x2C + (0x02 <<
         * 7) = 44 + 256 = 300.
         */
        private long readVarint(InputStream is) throws IOException {
            long x = 0L; int s = 0;
            for (int i = 0; i < 10; i++) {
                int b = is.read(); if (b == -1) throw new IOException("Unexpected EOF in uvarint");
                if ((b & 0x80) == 0) {
                    // At shift 63 the low bit would land in the sign bit of the long, so a final
                    // byte with that bit set is rejected.
                    if (s >= 63 && (b & 1) != 0) throw new IOException("uvarint overflow");
                    x |= ((long) b) << s; return x;
                }
                x |= ((long)(b & 0x7F)) << s; s += 7;
            }
            // Ten bytes with the high bit set never end a value, so this is reported as too long.
            throw new IOException("uvarint too long");
        }

        private String readLengthPrefixedText(InputStream is) throws IOException {
            long len = readVarint(is);
            // Checks the length before the int cast. A zero length gives an empty string.
            if (len < 0 || len > Integer.MAX_VALUE) throw new IOException("text length out of range: " + len);
            int n = (int) len;
            byte[] buf = new byte[n];
            int off = 0;
            // read may return fewer bytes than asked for, so this loops until n bytes arrive or
            // the stream ends.
            while (off < n) {
                int read = is.read(buf, off, n - off);
                if (read == -1) break;
                off += read;
            }
            if (off != n) throw new IOException("Unexpected EOF in text field");
            return new String(buf, StandardCharsets.UTF_8);
        }

    }
}
