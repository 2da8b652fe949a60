/*
 * Downloads, extracts and installs the content archive of one dialogue inside a dialog, then
 * reports the result to a host callback. The download button runs startInstall, which checks
 * network, storage, a login rule and free space, then starts PremiumCheckTask off the UI thread; a
 * positive result leads to startDownload, whose completion callback starts UnzipTask, which
 * extracts entries, replays a statement file into the database and ends in markDialogueInstalled.
 * The busy flag is shared by all these steps to refuse a second run, and the show...State methods
 * switch the same bound views between idle, downloading, installing, done and error layouts. Views
 * must be bound in onCreateView before any of these methods or tasks touch them.
 */
package app.dialogues.install;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import app.apk.LicenseReporter;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.database.DatabaseHelper;
import app.database.DialogueDao;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialogues2.Dialogue;
import app.display.DialogWindowUtils;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import app.export.RemoteManager;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.storage.ExternalStorageManager;

import deals.StoreLicenses;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Dialog fragment that holds one selected dialogue and drives its install from entitlement check
 * to recorded installation; the host is found through resolveCallback, and the background tasks
 * are inner classes so they can read the dialogue and update the views.
 */
public class DialogueInstallFragment extends DialogFragment {
    /**
     * Log tag used by onAttach when no callback host can be found.
     */
    public static final String TAG = "dh.h";

    /**
     * View references are assigned only by bindViews from the inflated layout, so they are null
     * until onCreateView has run.
     */
    private TextView titleText;
    private TextView installationSizeText;
    private MaterialButton downloadButton;
    private LinearLayout downloadingInfo;
    private ProgressBar downloadProgress;
    private TextView downloadingText;
    private LinearLayout installingInfo;
    private ProgressBar installProgress;
    private TextView installingMessage;
    private TextView installingWaitText;
    private LinearLayout installingOkContainer;
    private LinearLayout installingOkImageContainer;
    private ImageView installingOkIcon;
    private LinearLayout koContainer;
    private LinearLayout koImageContainer;
    private ImageView koIcon;
    private TextView errorCodeText;
    private TextView errorDescriptionText;
    private ScrollView scrollContainer;
    private MaterialButton redirectButton;

    /**
     * Opened in onCreateView to load the dialogue row; onDestroy resets it and drops the
     * reference.
     */
    private DialogueDao dialogueDb;
    /**
     * Built from the row whose id is passed as ARGS_SELECTED_DIALOGUE_ID; it stays null when the
     * argument is missing, not positive, or the query returns no cursor.
     */
    private Dialogue dialogue;
    /**
     * Task references are kept so onPause can cancel whichever task was started last.
     */
    private UnzipTask unzipTask;
    private PremiumCheckTask premiumCheckTask;
    /**
     * Set true only when the entitlement check starts; cleared by a denied check, a download
     * error, onPause, a finished install and the failing branches of startInstall. While true,
     * updateInstallInfo shows a wait toast instead of refreshing.
     */
    private boolean busy = false;
    /**
     * Receives the int returned by the download task's start() and is reset to 0 by the layouts
     * that clear the download bar.
     */
    private int progressValue = 0;
    /**
     * Set true in onSaveInstanceState and false again in onResume.
     */
    private boolean paused = false;
    private String pendingMessage = "";
    /**
     * Host notified of installation and selection; found by resolveCallback and cleared in
     * onDestroy.
     */
    private InstallCallback callback;

    /**
     * Implemented by the host, which may be the parent fragment, the activity or the list fragment
     * in the dialogues container; onDialogueInstalled fires after the id is saved,
     * onDialogueSelected when the redirect button is pressed.
     */
    public interface InstallCallback {
        /**
         * Installed module content will be displayed
         * @param dialogueId Installable module ID
         */
        void onDialogueSelected(long dialogueId);

        /**
         * Update list of installed modules
         * @param dialogueId Installed module ID
         */
        void onDialogueInstalled(long dialogueId);
    }

    /* Checks in the background whether the user may download the selected dialogue */
    private class PremiumCheckTask extends AsyncTask<ContentItem, Void, Boolean> {

        /**
         * Runs the entitlement rules on a worker thread; execute() is called without arguments, so
         * params is empty.
         */
        @Override
        protected Boolean doInBackground(ContentItem... params) {
            return checkPremiumAccess(params);
        }

        /**
         * Back on the UI thread, the boolean decides between downloading and showing a purchase or
         * membership dialog.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onPremiumCheckResult(result);
        }

        /**
         * Starts from false and turns true on the first rule that matches: a dialogue flagged
         * premium; on distribution channel 1, a stored license for a restricted dialogue together
         * with the application-level premium flag; or, for a logged-in user, the unlimited
         * membership for a free-available dialogue or premium for a restricted one. With no
         * activity or no dialogue the result stays false.
         */
        private Boolean checkPremiumAccess(ContentItem... params) {
            boolean premiumValid = false;
            if (getActivity() != null) {
                if (dialogue != null) {
                    if (dialogue.isPremium()) {
                        premiumValid = true;
                    } else {
                        // check stored Google Play licenses
                        if (JaSenseiApplication.getDistributionChannel() == 1) {
                            String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                            SharedPreferences prefs = getActivity().getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
                            ObfuscatedPreferences obfuscatedPrefs = new ObfuscatedPreferences(prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), getActivity().getPackageName(), android_id));
                            // Stays empty for a dialogue that is not restricted, so the
                            // stored-license branch cannot grant access for it.
                            String googlePlayPremiumLicense = "";

                            // check single item Google Play Store premium first
                            if (dialogue.isRestricted()) {
                                // The base product license is read first; the deal product is
                                // tried only when the first lookup returns an empty string.
                                googlePlayPremiumLicense = StoreLicenses.getStoredLicense("jasensei_premium", obfuscatedPrefs);
                                if (googlePlayPremiumLicense.length() == 0) {
                                    // still not found, check for "deal" product
                                    googlePlayPremiumLicense = StoreLicenses.getStoredLicense("jasensei_premium_deal", obfuscatedPrefs);
                                }
                            }

                            // A stored license alone is not enough; the application must also
                            // report premium for this activity.
                            if (googlePlayPremiumLicense.length() > 0 && JaSenseiApplication.isPremium(getActivity())) {
                                premiumValid = true;
                            }
                        }

                        // logged-in users: check their membership
                        if (!premiumValid && SessionHelper.hasCurrentUser(getActivity()) && !isCancelled()) {
                            // Example: a dialogue that is free-available and restricted, for a
                            // premium user without unlimited membership, fails the first test and
                            // is granted by the else-if branch.
                            if (dialogue.isFreeAvailable() && JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
                                premiumValid = true;
                            } else if (dialogue.isRestricted() && JaSenseiApplication.isPremium(getActivity())) {
                                premiumValid = true;
                            }
                        }
                    }
                }
            }

            return premiumValid;
        }

        /**
         * A result is acted on only when the task was not cancelled, so a check that outlives
         * onPause neither downloads nor opens a dialog.
         */
        private void onPremiumCheckResult(Boolean result) {
            if (!isCancelled()) {
                if (result) {
                    startDownload();
                } else {
                    busy = false;
                    // Free-available dialogues get the membership notice, which also dismisses
                    // this fragment; the rest get the purchase offer.
                    if (dialogue.isFreeAvailable()) {
                        showUnlimitedMemberInfo();
                    } else {
                        showPremiumInfoDialog();
                    }
                    // Restores the idle layout so the download button is available again after a
                    // refusal.
                    showExtractingState();
                }
            }
        }
    }

    /**
     * Extracts the downloaded archive and imports its statement file. The constructor reads the
     * archive size to set the progress maximum, so the task must be created after the download has
     * finished and on the UI thread, since it also updates installProgress.
     */
    private class UnzipTask extends AsyncTask<ContentItem, Integer, Boolean> {
        private ContentItem packageInfo;
        private String zipPath;
        private String phrasesDir;
        private String vocabDir;
        /**
         * Count of progress steps published so far; totalProgress is twice the number of archive
         * entries, or 0 when no archive was found.
         */
        private int progressCount = 0;
        private int totalProgress = 0;
        private ExternalStorageManager storageHelper;

        /* Constructor */
        protected UnzipTask() {
            // The storage helper gives the external base path shared by the archive, both target
            // folders and the database file.
            storageHelper = new ExternalStorageManager(getActivity());

            // Fixed module id also used by startDownload and markDialogueInstalled; the three must
            // agree so the archive name, folders and preferences match.
            int dialogueModuleId = 16;
            ModuleCatalog catalog = new ModuleCatalog(getActivity());
            packageInfo = catalog.getModule(dialogueModuleId);

            // get zip path
            String zipName = packageInfo.getSummary().replaceAll("\\{dialogueId\\}", String.valueOf(dialogue.getId()));
            // Built the same way as targetPath in startDownload, so both point at the same file:
            // the {dialogueId} placeholder in the module summary is replaced by the id, e.g. a
            // summary "d_{dialogueId}.zip" and id 42 give "d_42.zip" under the external path.
            zipPath = storageHelper.getExternalPath() + File.separator + zipName;
            // define working locations
            phrasesDir = storageHelper.getExternalPath() + File.separator + packageInfo.getName();
            // The module name names the phrases folder and the module label names the vocabulary
            // folder, both directly under the external path.
            vocabDir = storageHelper.getExternalPath() + File.separator + packageInfo.getLabel();

            progressCount = 0;
            totalProgress = 0;

            // Without an existing archive, totalProgress stays 0 and the bar maximum is left
            // unchanged.
            File f = new File(zipPath);
            if (f.exists() && f.isFile()) {
                // progress maximum is twice the number of archive entries
                try (ZipFile zipFile = new ZipFile(zipPath)) {
                    // Example: an archive of 50 entries gives a maximum of 100; each extracted
                    // file adds one step, so files fill at most half the bar, the database import
                    // then jumps to 67 and finishes at 100.
                    totalProgress = zipFile.size() * 2;
                    installProgress.setProgress(0);
                    installProgress.setMax(totalProgress);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // create folders
            File directory = new File(phrasesDir);
            // mkdir creates only the last folder of the path, so the external base path has to
            // exist already.
            if (!directory.exists() || !directory.isDirectory()) {
                // path does not exist or is not a directory
                directory.mkdir();
            }
            directory = new File(vocabDir);
            if (!directory.exists() || !directory.isDirectory()) {
                // path does not exist or is not a directory
                directory.mkdir();
            }
        }

        /**
         * Delegates to unzipInBackground on the worker thread; the parameters are not used.
         */
        @Override
        protected Boolean doInBackground(ContentItem... params) {
            return unzipInBackground(params);
        }

        /**
         * Receives the flag from unzipInBackground on the UI thread.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onUnzipResult(result);
        }

        /**
         * Progress callbacks run on the UI thread and are forwarded to onUnzipProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            onUnzipProgress(values);
        }

        /**
         * Streams the archive entry by entry, writing files into the phrases or vocabulary folder,
         * then deletes the archive and, when a file named database sits in the phrases folder,
         * runs each of its lines as SQL in one transaction. Failures inside one entry are logged
         * and the loop moves on; they do not change the returned flag.
         */
        private Boolean unzipInBackground(ContentItem... packages) {
            boolean succeeded = true;
            File f = new File(zipPath);
            // When the archive is missing, nothing is extracted or imported and a license error
            // with code 8 is reported instead.
            if (f.exists() && f.isFile()) {
                // read the zip contents
                ZipInputStream zipInput = null;

                try {
                    zipInput = new ZipInputStream(new FileInputStream(f));

                    ZipEntry entry = null;
                    // totalBytesWritten is summed across all entries, so the 80 MB limit applies
                    // to the whole archive, not to each file.
                    long totalBytesWritten = 0;
                    long maxBytesToWrite = 80 * 1024 * 1024L; // 80 MB cap on the total output

                    // while there are entries I process them
                    while ((entry = zipInput.getNextEntry()) != null) {
                        // Each entry has its own try block, so a bad entry is logged and skipped
                        // without closing the stream.
                        try {
                            // buffer for writing file
                            final int BUFFER = 16384;
                            // One 16 KB buffer serves both the read loop and the
                            // BufferedOutputStream size.
                            byte[] buffer = new byte[BUFFER];

                            // get target directory and filename
                            String uncompressedFile;
                            String targetDir = "";

                            // phr_ entries go to the phrases folder, voc_ entries to the vocabulary folder
                            if (entry.getName().startsWith("phr_")) {
                                // Names starting with phr_ go to the phrases folder;
                                // resolveEntryFile rejects paths that leave that folder before the
                                // prefix is removed from the path.
                                targetDir = phrasesDir;
                                // Example: entry "phr_12.txt" resolves to
                                // "<phrasesDir>/phr_12.txt" and becomes "<phrasesDir>/12.txt".
                                uncompressedFile = resolveEntryFile(entry.getName(), new File(targetDir)).replace("/phr_", "/");
                            } else if (entry.getName().startsWith("voc_")) {
                                targetDir = vocabDir;
                                // Same scheme for vocabulary: "voc_7.mp3" becomes
                                // "<vocabDir>/7.mp3".
                                uncompressedFile = resolveEntryFile(entry.getName(), new File(targetDir)).replace("/voc_", "/");
                            } else {
                                // Any other entry keeps its name in the phrases folder; this is
                                // where a "database" entry must land for the import step to find
                                // it.
                                targetDir = phrasesDir;
                                uncompressedFile = resolveEntryFile(entry.getName(), new File(targetDir));
                            }

                            // regular file: write it out
                            if (!entry.isDirectory()) {
                                // count the entry for the progress bar
                                publishProgress(++progressCount);
                                // write file to location

                                FileOutputStream fos = new FileOutputStream(uncompressedFile);
                                // The buffered stream wraps fos; it is flushed before fos is
                                // synced so that no data remains in the buffer.
                                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                                int count = 0;

                                // total written so far plus one buffer, checked before each read
                                long bytesToWrite = BUFFER + totalBytesWritten;

                                // The limit is checked before each read with one buffer of
                                // headroom. Example: with 80 MB minus 10,000 bytes already
                                // written, bytesToWrite starts at that plus 16,384, which exceeds
                                // the limit, so nothing is read and the new file stays empty.
                                while (bytesToWrite <= maxBytesToWrite && (count = zipInput.read(buffer, 0, BUFFER)) != -1) {
                                    dest.write(buffer, 0, count);
                                    totalBytesWritten += count;
                                    bytesToWrite += count;
                                }

                                // close dest stream
                                dest.flush();
                                // Forces the written data to the device before the streams are
                                // closed.
                                fos.getFD().sync();

                                fos.close();
                                dest.close();

                                // The exception is caught by the per-entry handler below, so the
                                // entry is logged and the partly written file stays. Once the
                                // total is within one buffer of the limit, each following file
                                // entry ends the same way.
                                if (bytesToWrite > maxBytesToWrite) {
                                    throw new IllegalStateException(String.format("Too much output from ZIP. Max is set at %s", maxBytesToWrite));
                                }
                            } else {
                                // if a subfolder, create it
                                if (!new File(uncompressedFile).isDirectory()) {
                                    // Directory entries only create folders; they add no progress
                                    // step.
                                    new File(uncompressedFile).mkdirs();
                                }
                            }
                            //Close this ZipEntry
                            zipInput.closeEntry();
                        } catch (ZipException e) {
                            // skip invalid entry
                            System.err.println("Invalid zip entry detected: " + e.getMessage());
                        } catch (IllegalStateException | IOException e) {
                            // Handle other potential issues without closing the entire stream
                            Log.e("Unzip", "Failed to process zip entry: " + entry.getName(), e);
                        }
                    }
                } catch (IOException e) {
                    // A failure opening the stream or reading the next entry ends the loop;
                    // finally still closes the stream.
                    e.printStackTrace();
                } finally {
                    try {
                        if (zipInput != null) {
                            zipInput.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // finished unzipping, remove file
                File fileToDelete = new File(zipPath);
                // The archive is deleted whether or not every entry was extracted, so a retry has
                // to download it again.
                if (fileToDelete.exists() && fileToDelete.isFile()) {
                    fileToDelete.delete();
                }

                // import database if found
                String databaseLocation = storageHelper.getExternalPath() + File.separator + packageInfo.getName();
                // The statement file is looked up in the phrases folder, the same folder that
                // phrasesDir names.
                File file = new File(databaseLocation, "database");
                if (file.exists() && file.isFile()) {
                    //get access to the underlying writeable database
                    DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
                    SQLiteDatabase db = database.openDatabase2();
                    // All statements run in one transaction, so they are committed together or not
                    // at all.
                    db.beginTransaction();

                    BufferedReader reader = null;
                    try {
                        FileReader inputStreamReader = new FileReader(file);
                        reader = new BufferedReader(inputStreamReader, 512);
                        String dbLine = "";

                        // progress jumps to two thirds of the total
                        progressCount = totalProgress - totalProgress / 3;
                        // Example: with totalProgress 100, the bar jumps to 100 - 33 = 67 before
                        // any statement runs.
                        publishProgress(progressCount);
                        // each line of the file is one SQL statement
                        while ((dbLine = reader.readLine()) != null) {
                            // Each line must hold one complete statement. An IOException is caught
                            // below; an exception thrown by execSQL is not, so finally ends the
                            // transaction without success and all statements are rolled back.
                            db.execSQL(dbLine);
                        }

                        // Marks the transaction for commit only after every line has run;
                        // endTransaction in finally commits or rolls back.
                        db.setTransactionSuccessful();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // close db for now
                    DatabaseHelper.getInstance(getActivity()).closeDatabase2();

                    // set max progress
                    progressCount = totalProgress;
                    // After onPause cancels the task, the last progress step is not published.
                    if (!isCancelled()) {
                        // update progress bar (only if task was not canceled)
                        publishProgress(progressCount);
                    }

                    // The statement file is deleted after the import attempt, whatever its
                    // outcome.
                    file.delete();
                }
            } else {
                // Code 8 is passed to the reporter as is.
                LicenseReporter.reportLicenseError("activation", 8);
            }

            // The flag keeps its initial true value.
            return succeeded;
        }

        /**
         * The flag is not consulted: any run that was not cancelled records the dialogue as
         * installed and clears busy.
         */
        private void onUnzipResult(Boolean result) {
            if (!isCancelled()) {
                markDialogueInstalled();
                busy = false;
            }
        }

        /**
         * Uses the shared progressCount field rather than the published values. The message
         * switches to installing only when the count equals exactly half the maximum, e.g. after
         * the 50th file of a 50-entry archive with maximum 100.
         */
        private void onUnzipProgress(Integer... progress) {
            if (!isCancelled()) {
                // update progress bar
                installProgress.setProgress(progressCount);
                if (progressCount == (totalProgress / 2)) {
                    installingMessage.setText(getString(R.string.module_installing));
                }
            }
        }
    }
    /* End background task class */

    public DialogueInstallFragment() {
        // Required empty public constructor
    }

    /**
     * The dialogue's getEstimatedDuration value is the number shown in the message;
     * hasEnoughFreeSpace compares the same value, times 1,000,000, with the free bytes.
     */
    private void showNotEnoughSpaceDialog() {
        int freeSpace = dialogue.getEstimatedDuration();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.module_not_enough_free_space, Integer.valueOf(freeSpace)));

        // The back handler is empty, so pressing the button only closes the alert.
        builder.setNeutralButton(R.string.back, (dialog, which) -> onNotEnoughSpaceDialogBack(dialog, which));
        builder.show();
    }

    private static void onNotEnoughSpaceDialogBack(DialogInterface dialog, int which) {
    }

    /**
     * setCancelable(false) means the alert closes only through its button.
     */
    private void showNoExternalDiskDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.no_external_disk_available));

        builder.setNeutralButton(R.string.back, (dialog, which) -> onNoDiskDialogBack(dialog, which));
        builder.setCancelable(false);
        builder.show();
    }

    private static void onNoDiskDialogBack(DialogInterface dialog, int which) {
    }

    /**
     * Shown by startInstall when there is no network; the button only closes the alert.
     */
    private void showNoInternetDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.module_no_internet_connection);

        builder.setNeutralButton(R.string.back, (dialog, which) -> onNoInternetDialogBack(dialog, which));
        builder.show();
    }

    private static void onNoInternetDialogBack(DialogInterface dialog, int which) {
    }

    /**
     * The login button's handler is empty, so it closes the alert without starting a login.
     */
    private void showLoginRequiredDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.module_user_not_identified_show_price);
        builder.setNeutralButton(R.string.community_main_menu_login_button, (dialog, which) -> onLoginRequiredClick(dialog, which));
        builder.show();
    }

    private static void onLoginRequiredClick(DialogInterface dialog, int which) {
    }

    /**
     * The negative button closes the offer; the positive button opens the purchase screen.
     */
    private void showPremiumInfoDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_premium_info);

        builder.setNegativeButton(R.string.button_close, (dialog, which) -> onPremiumInfoClose(dialog, which));
        builder.setPositiveButton(R.string.yes_label, (dialog, which) -> openBuyActivity(dialog, which));
        builder.show();
    }

    private static void onPremiumInfoClose(DialogInterface dialog, int which) {
    }

    /**
     * Starts the purchase activity and finishes the host activity, which also ends this fragment.
     */
    private void openBuyActivity(DialogInterface dialog, int which) {
        Intent buyIntent;
        buyIntent = new Intent();
        buyIntent.setClass(getActivity(), BuyGooglePlay2025.class);
        startActivity(buyIntent);
        getActivity().finish();
    }

    /**
     * The alert is built on the activity, so it stays visible after this fragment dismisses itself
     * right away.
     */
    private void showUnlimitedMemberInfo() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_unlimited_member_info);
        builder.setNeutralButton(R.string.button_close, (dialog, which) -> onUnlimitedInfoClose(dialog, which));
        builder.show();

        dismissAllowingStateLoss();
    }

    private static void onUnlimitedInfoClose(DialogInterface dialog, int which) {
    }

    /**
     * Refreshes title, size and button label from the dialogue and resets to the idle layout;
     * while an install is busy it only shows a wait toast. The button reads reinstall when the
     * dialogue is already installed.
     */
    public void updateInstallInfo() {
        if (busy) {
            Toast.makeText(getActivity(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            return;
        }

        // The title is chosen by the language stored in app preferences.
        titleText.setText(dialogue.getTitle(AppPreferences.getLanguage(getActivity())));
        String installInfo = getString(R.string.installation_info_size_reading, String.valueOf(dialogue.getEstimatedDuration()));
        installationSizeText.setText(installInfo);
        if (dialogue.isInstalled(getActivity())) {
            downloadButton.setText(getString(R.string.button_reinstall));
        } else {
            downloadButton.setText(getString(R.string.module_download_and_install));
        }
        showExtractingState();
    }

    /**
     * Checks run in order: network, external storage, a login requirement on distribution channel
     * 2, then free space. Only the free-space success branch sets busy and returns early; each
     * other branch falls through to clear busy.
     */
    private void startInstall(Dialogue dialogueToInstall) {
        if (!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            showNoInternetDialog();
        } else if (!hasExternalStorage()) {
            showNoExternalDiskDialog();
        } else if (JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(getActivity())) {
            showLoginRequiredDialog();
        } else {
            if (hasEnoughFreeSpace()) {
                busy = true;
                // A new check task is created for each attempt, since an AsyncTask instance can be
                // executed only once.
                premiumCheckTask = new PremiumCheckTask();
                premiumCheckTask.execute();
                return;
            } else {
                showNotEnoughSpaceDialog();
            }
        }

        busy = false;
    }

    /**
     * The required size is read as decimal megabytes: a value of 25 needs 25,000,000 free bytes.
     * The long cast keeps large values such as 3000, giving 3,000,000,000, from overflowing int.
     */
    private boolean hasEnoughFreeSpace() {
        ExternalStorageManager storageHelper = new ExternalStorageManager(getActivity());
        long freeSpace = storageHelper.getAvailableBytes();

        return freeSpace >= ((long) dialogue.getEstimatedDuration() * 1000L * 1000L);
    }

    /**
     * A new storage helper is created for each call, and its refreshMountState result is taken as
     * the availability answer.
     */
    private boolean hasExternalStorage() {
        return new ExternalStorageManager(getActivity()).refreshMountState();
    }

    /**
     * Re-checks the network, deletes each leftover .zip in the external folder, then starts the
     * archive download with a listener that hands over to extraction on success and to the error
     * layout on failure.
     */
    private void startDownload() {
        if (!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            busy = false;
            JaSenseiApplication.showAlert("Error", "Internet Connection Unavailable", getActivity());
            return;
        }

        ExternalStorageManager storageHelper = new ExternalStorageManager(getActivity());
        // Removing the old archives lets the new download start from an empty file and keeps the
        // extractor from reading a stale archive under the same name.
        if (storageHelper.refreshMountState()) {
            File dir = new File(storageHelper.getExternalPath());
            if (dir.isDirectory()) {
                File[] listFile = dir.listFiles();
                if (listFile != null && listFile.length > 0) {
                    for (File file : listFile) {
                        // Only files directly inside the external folder are removed; subfolders
                        // are not searched.
                        if (file.exists() && file.isFile() && file.getName().endsWith(".zip")) {
                            file.delete();
                        }
                    }
                }
            }
        }

        // The download library is set up with this activity before getImpl() is used.
        com.liulishuo.filedownloader.FileDownloader.setup(getActivity());

        int dialogueModuleId = 16;
        ModuleCatalog catalog = new ModuleCatalog(getActivity());
        ContentItem packageInfo = catalog.getModule(dialogueModuleId);
        // The download URL is built by RemoteManager from the module and the dialogue.
        String url = RemoteManager.buildActivationDownloadUrl(getActivity(), packageInfo, dialogue);

        // file name of the dialogue archive
        String fileName = packageInfo.getSummary().replaceAll("\\{dialogueId\\}", String.valueOf(dialogue.getId()));
        // Must equal UnzipTask's zipPath, since the extractor finds the archive only by this path.
        String targetPath = storageHelper.getExternalPath() + File.separator + fileName;

        // Configures the download: target path, up to 300 progress callbacks, a tag from the
        // module code, up to 5 automatic retries, and the listener; start() returns an int that is
        // kept in progressValue.
        progressValue = FileDownloader.getImpl().create(url)
                .setPath(targetPath)
                .setCallbackProgressTimes(300)
                .setTag("JA Sensei - " + packageInfo.getCode())
                .setAutoRetryTimes(5)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    // Ignored once the fragment is no longer added, so no extraction starts
                    // against missing views.
                    @Override
                    public void completed(BaseDownloadTask task) {
                        if (isAdded()) {
                            File downloaded = new File(targetPath);

                            // Extraction starts first; the final download progress is set
                            // afterwards on the UI thread.
                            startUnzip();

                            // update progress bar
                            getActivity().runOnUiThread(() -> {
                                setProgressFromTask(task);
                            });
                        }
                    }

                    // Pauses the failed task, clears busy and shows the error layout with the
                    // exception message so the user can retry.
                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        Log.i("test", "Error " + e.getMessage());
                        if (task != null) {
                            task.pause();
                        }
                        busy = false;
                        showDownloadErrorState("ERROR: " + e.getMessage());
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int completedSize, int totalSize) {
                        // Long arithmetic keeps the multiplication from overflowing: 30,000,000
                        // bytes times 100 exceeds int range. Example: 15,000,000 of 60,000,000
                        // bytes gives 25.
                        int progress = (int) ((long) completedSize * 100L / (long) totalSize);
                        // update progress bar
                        if (isAdded()) {
                            getActivity().runOnUiThread(() -> {
                                setProgressValue(progress);
                            });
                        }
                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                        // Calls the default handling first, then logs the retry count.
                        super.retry(task, ex, retryingTimes, soFarBytes);
                        Log.i("test", "Retry: " + retryingTimes);
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        Log.i("test", "Warn");
                    }

                    private void setProgressFromTask(BaseDownloadTask task) {
                        // Uses the long byte counters, which hold sizes beyond int range.
                        downloadProgress.setProgress((int) (task.getLargeFileSoFarBytes() * 100L / task.getLargeFileTotalBytes()));
                    }

                    private void setProgressValue(int progress) {
                        downloadProgress.setProgress(progress);
                    }
                }).start();

        // Runs right after start() returns, before any listener callback.
        showDownloadingState();
    }

    /**
     * The installing layout is shown before the task is built, because the task's constructor sets
     * the install bar maximum.
     */
    private void startUnzip() {
        showInstallingState();

        unzipTask = new UnzipTask();
        unzipTask.execute();
    }

    /**
     * Appends the dialogue id to a pipe-separated list in preferences, shows the done layout,
     * dismisses in selection mode and notifies the host. Example: an empty list becomes "42", and
     * reinstalling 42 afterwards gives "42|42", since duplicates are not filtered.
     */
    private void markDialogueInstalled() {
        int phraseModuleId = 16;
        ModuleCatalog catalog = new ModuleCatalog(getActivity());
        // The module's path selects which preferences file holds the list.
        ContentItem item = catalog.getModule(phraseModuleId);

        // record the installed dialogue id in the preferences
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), item.getPath());
        SharedPreferences.Editor prefsEditor = settings.edit();
        String moduleIds = settings.getString("dialogues_installed_text_ids_string", "");
        // apply() writes the preferences asynchronously.
        prefsEditor.putString("dialogues_installed_text_ids_string", moduleIds.equals("") ? String.valueOf(dialogue.getId()) : (moduleIds + "|" + dialogue.getId())).apply();

        showInstallDoneState();

        // Hosts other than the dialogues list always dismiss; the list fragment keeps this dialog
        // open when it is not in selection mode.
        boolean selectionMode = true;
        if (callback instanceof DialoguesListFragment) {
            selectionMode = ((DialoguesListFragment) callback).isInSelectionMode();
        }

        if (selectionMode) {
            dismissAllowingStateLoss();
        }

        // The host is notified after the dismissal call; with no host found, only the preference
        // is updated.
        if (callback != null) {
            callback.onDialogueInstalled(dialogue.getId());
        }

        // Cleared last, so the install counts as busy until the host has been told.
        busy = false;
    }

    /**
     * Success layout: only the done container and the redirect button stay visible.
     */
    private void showInstallDoneState() {
        downloadProgress.setProgress(0);
        progressValue = 0;

        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.VISIBLE);

        downloadProgress.setVisibility(View.GONE);
        installProgress.setVisibility(View.GONE);

        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkContainer.setVisibility(View.VISIBLE);
        koContainer.setVisibility(View.GONE);

        installationSizeText.setVisibility(View.GONE);
        errorCodeText.setText("");
        errorCodeText.setVisibility(View.GONE);
    }

    /**
     * Download layout: only the download bar and its info block are shown.
     */
    private void showDownloadingState() {
        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.GONE);

        downloadProgress.setVisibility(View.VISIBLE);
        installProgress.setVisibility(View.GONE);

        downloadingInfo.setVisibility(View.VISIBLE);
        installingInfo.setVisibility(View.GONE);
        installingOkContainer.setVisibility(View.GONE);
        koContainer.setVisibility(View.GONE);

        installationSizeText.setVisibility(View.GONE);
        errorCodeText.setText("");
        errorCodeText.setVisibility(View.GONE);
    }

    /**
     * Error layout: the failure container and the download button for a retry; the error line
     * appears only when the message is not empty.
     */
    private void showDownloadErrorState(String errorInfo) {
        downloadProgress.setProgress(0);
        progressValue = 0;

        downloadButton.setVisibility(View.VISIBLE);
        redirectButton.setVisibility(View.GONE);

        downloadProgress.setVisibility(View.GONE);
        installProgress.setVisibility(View.GONE);

        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkContainer.setVisibility(View.GONE);
        koContainer.setVisibility(View.VISIBLE);

        installationSizeText.setVisibility(View.GONE);

        // optionally, display error
        if (errorInfo.length() > 0) {
            errorCodeText.setText(errorInfo);
            errorCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Install layout keeps the download bar visible above the install bar and starts with the
     * extracting message.
     */
    private void showInstallingState() {
        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.GONE);

        downloadProgress.setVisibility(View.VISIBLE);
        installProgress.setVisibility(View.VISIBLE);

        downloadingInfo.setVisibility(View.VISIBLE);
        installingInfo.setVisibility(View.VISIBLE);
        installingOkContainer.setVisibility(View.GONE);
        koContainer.setVisibility(View.GONE);

        installationSizeText.setVisibility(View.GONE);

        installingMessage.setText(getString(R.string.module_extracting));

        errorCodeText.setText("");
        errorCodeText.setVisibility(View.GONE);
    }

    /**
     * Idle layout used on open and after a refused check: download button, title and size visible,
     * progress reset.
     */
    private void showExtractingState() {
        downloadProgress.setProgress(0);
        progressValue = 0;

        downloadButton.setVisibility(View.VISIBLE);
        redirectButton.setVisibility(View.GONE);

        downloadProgress.setVisibility(View.GONE);
        installProgress.setVisibility(View.GONE);

        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkContainer.setVisibility(View.GONE);
        koContainer.setVisibility(View.GONE);

        titleText.setVisibility(View.VISIBLE);
        installationSizeText.setVisibility(View.VISIBLE);

        // Presets the message so the install section starts with the extracting text.
        installingMessage.setText(getString(R.string.module_extracting));

        errorCodeText.setText("");
        errorCodeText.setVisibility(View.GONE);
    }

    /**
     * Resolves the target path of a zip entry inside the destination directory.
     *
     * @param entryName zip file entry path
     * @param destDir   destination directory file path
     * @return canonical target file path of the zip entry
     * @throws IOException exception
     * @throws IllegalStateException in case of path traversal discovered
     */
    private String resolveEntryFile(String entryName, File destDir) throws IOException {
        // A zip entry name is resolved against the destination folder and canonicalized, so ".."
        // parts and symbolic links are resolved before the check.
        File destFile = new File(destDir, entryName);

        String canonicalDestinationPath = destFile.getCanonicalPath();
        String canonicalDestinationDirPath = destDir.getCanonicalPath();

        // Example: destDir /x/phr with entry "../a" resolves to /x/a and is rejected; "sub/a.txt"
        // gives /x/phr/sub/a.txt and passes. Appending the separator keeps /x/phr2 from matching
        // /x/phr.
        if (!canonicalDestinationPath.equals(canonicalDestinationDirPath)
                && !canonicalDestinationPath.startsWith(canonicalDestinationDirPath + File.separator)) {
            throw new IllegalStateException(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestinationPath));
        }

        return canonicalDestinationPath;
    }

    /**
     * Looks up every view used by the layout methods; must run before updateInstallInfo.
     */
    private void bindViews(View view) {
        scrollContainer = view.findViewById(R.id.scrollview_container);
        titleText = view.findViewById(R.id.text_title);
        downloadButton = view.findViewById(R.id.download_button);
        installationSizeText = view.findViewById(R.id.installation_info_size);
        redirectButton = view.findViewById(R.id.redirect_after_installation_button);

        downloadingInfo = view.findViewById(R.id.downloading_info);
        downloadingText = view.findViewById(R.id.progress_downloading_text);
        downloadProgress = view.findViewById(R.id.progress_downloading);

        installingInfo = view.findViewById(R.id.installing_info);
        installingMessage = view.findViewById(R.id.installing_message);
        installProgress = view.findViewById(R.id.progress_installing);
        installingWaitText = view.findViewById(R.id.installing_please_wait);
        installingOkContainer = view.findViewById(R.id.installing_over_ok);
        installingOkImageContainer = view.findViewById(R.id.installing_over_ok_image);
        installingOkIcon = view.findViewById(R.id.installing_ok);

        koContainer = view.findViewById(R.id.installing_over_ko);
        koImageContainer = view.findViewById(R.id.installing_over_ko_image);
        koIcon = view.findViewById(R.id.installing_ko);
        errorCodeText = view.findViewById(R.id.error_code);
        errorDescriptionText = view.findViewById(R.id.error_description);
    }

    /**
     * Keeps the first host found; otherwise tries the parent fragment, then the activity, then the
     * fragment in the dialogues list container.
     */
    private void resolveCallback() {
        if (callback != null) {
            return;
        }

        Fragment parent = getParentFragment();
        if (parent instanceof InstallCallback) {
            callback = (InstallCallback) parent;
            return;
        }

        if (getActivity() instanceof InstallCallback) {
            callback = (InstallCallback) getActivity();
            return;
        }

        if (getActivity() != null) {
            // Fallback for hosts that hold the dialogues list in a fixed container rather than as
            // parent.
            Fragment target = getActivity().getSupportFragmentManager().findFragmentById(R.id.dialogues_list_container_fragment);
            if (target instanceof InstallCallback) {
                callback = (InstallCallback) target;
            }
        }
    }

    /**
     * Resolves the host as soon as the fragment is attached and logs a warning when none
     * implements the callback.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        resolveCallback();
        if (callback == null) {
            Log.w(TAG, "Dialogues download manager attached without a callback host");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The title bar feature is requested on the new dialog's window before any content is set.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * Inflates the layout, loads the dialogue from the arguments, binds views, shows its install
     * info and wires the two buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Repeats the no-title request for the dialog window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_dialogues_manager_install, container, false);
        // Called again here because the host may not have been found during attach.
        resolveCallback();

        // The DAO stays open for the fragment's life and is reset in onDestroy.
        dialogueDb = new DialogueDao(getActivity());
        dialogueDb.open();

        // load the selected dialogue
        if (getArguments() != null && getArguments().getLong("ARGS_SELECTED_DIALOGUE_ID") > 0) {
            long dialogueID = getArguments().getLong("ARGS_SELECTED_DIALOGUE_ID");
            if (dialogueID > 0) {
                // The cursor is turned into a Dialogue and closed right after.
                Cursor cc = dialogueDb.getDialogueById(dialogueID);
                if (cc != null) {
                    dialogue = new Dialogue(cc);
                    cc.close();
                }
            }
        }

        // Views are bound before updateInstallInfo fills them.
        bindViews(view);
        updateInstallInfo();

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press runs the full chain of checks in startInstall.
                startInstall(dialogue);
            }
        });

        redirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the host open the installed dialogue, then closes this dialog.
                if (callback != null) {
                    callback.onDialogueSelected(dialogue.getId());
                }
                dismissAllowingStateLoss();
            }

        });

        return view;
    }

    /**
     * Pauses downloads through the library and releases the DAO and the host reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileDownloader.getImpl().pauseAll();
        if (dialogueDb != null) {
            dialogueDb.resetDatabase();
            dialogueDb = null;
        }
        callback = null;
    }

    /**
     * cancel(false) lets running background work finish but stops result handling, and busy is
     * cleared so the button can start again; the download itself is not paused here.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (unzipTask != null) {
            unzipTask.cancel(false);
            busy = false;
        }
        if (premiumCheckTask != null) {
            premiumCheckTask.cancel(false);
            busy = false;
        }
    }

    /**
     * Clears the flag set in onSaveInstanceState.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Marks that state was saved; the flag is cleared again in onResume.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        paused = true;
    }

    /**
     * Sets the dialog width from the screen_is_large resource: 93 % of the screen on small
     * devices, 40 % on large ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                // small devices
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                // larger devices
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }
}
