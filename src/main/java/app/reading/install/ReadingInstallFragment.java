/*
 * Downloads one reading text's archive, unpacks it and records the text as installed, all inside a
 * dialog. onCreateView loads the text by the id passed in the arguments, and the download button
 * calls startInstall. startInstall checks network, storage, login and free space, then runs
 * PremiumCheckTask in the background. If that task grants access, startDownload fetches the zip
 * with FileDownloader, and its completion starts InstallTask. InstallTask unpacks the entries,
 * runs the SQL lines of the extracted "database" file and finishes in markTextInstalled. The
 * shared busy flag is set for the whole run and cleared on every ending path, and paused blocks
 * view updates once instance state has been saved.
 */
package app.reading.install;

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

import androidx.fragment.app.DialogFragment;

import app.apk.LicenseReporter;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.database.DatabaseHelper;
import app.database.ReadingDao;
import app.display.DialogWindowUtils;
import app.export.RemoteManager;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.reading.ReadingText;
import app.storage.ExternalStorageManager;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import deals.StoreLicenses;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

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
 * Each show*State method sets the same set of panels, so exactly one of the idle, downloading,
 * installing, success or error layouts is visible at a time.
 */
public class ReadingInstallFragment extends DialogFragment {

    /**
     * Implemented by the fragment that opened this dialog; the redirect button calls it with the
     * installed text's id just before dismissing.
     */
    public interface InstallCallback {
        void onTextInstalled(long textId);
    }

    /**
     * Opened in onCreateView and closed and nulled in onDestroy; used only to load textItem.
     */
    public ReadingDao database;
    /**
     * Stays null when the arguments carry no positive text id or the cursor is null; nearly every
     * method here dereferences it.
     */
    public ReadingText textItem;
    /**
     * Kept so that onPause can cancel the check while it is still running.
     */
    public PremiumCheckTask premiumCheckTask;
    /**
     * Set from the parent fragment in onAttach, then replaced by the target fragment in
     * onCreateView, so the target fragment is the one notified.
     */
    public InstallCallback callback;
    /**
     * Kept so that onPause can cancel extraction; a new task is created for each download.
     */
    public InstallTask installTask;
    public ScrollView scrollContainer;
    public TextView titleText;
    public TextView installSizeText;
    public TextView errorCode;
    public TextView installingMessage;
    public TextView errorDescription;
    public TextView downloadingText;
    public TextView installingWaitText;
    public MaterialButton downloadButton;
    public MaterialButton redirectButton;
    public ImageView koImage;
    public ImageView installingOkImage;
    public LinearLayout downloadingInfo;
    public LinearLayout installingInfo;
    public LinearLayout installingOkLayout;
    public LinearLayout installingOkImageLayout;
    public LinearLayout koLayout;
    public LinearLayout koImageLayout;
    public ProgressBar downloadProgressBar;
    public ProgressBar installingProgressBar;
    /**
     * True from a passed startInstall check until download error, premium refusal, pause or
     * install end; while true, refreshInstallView only shows a toast.
     */
    public boolean busy = false;
    /**
     * Receives the int returned by the download task's start call; every state method that hides
     * the progress bar resets it to 0.
     */
    public int progressValue = 0;
    /**
     * Set in onSaveInstanceState and cleared in onResume; canUpdateUi reads it before any task
     * touches the views.
     */
    public boolean paused = false;
    public String pendingMessage = "";

    /**
     * Must run before any show*State or refresh method, since those dereference these fields
     * without null checks; onCreateView calls it just before refreshInstallView.
     */
    private void bindViews(View view) {
        scrollContainer = view.findViewById(R.id.scrollview_container);
        titleText = view.findViewById(R.id.text_title);
        downloadButton = view.findViewById(R.id.download_button);
        installSizeText = view.findViewById(R.id.installation_info_size);
        redirectButton = view.findViewById(R.id.redirect_after_installation_button);
        downloadingInfo = view.findViewById(R.id.downloading_info);
        downloadingText = view.findViewById(R.id.progress_downloading_text);
        downloadProgressBar = view.findViewById(R.id.progress_downloading);
        installingInfo = view.findViewById(R.id.installing_info);
        installingMessage = view.findViewById(R.id.installing_message);
        installingProgressBar = view.findViewById(R.id.progress_installing);
        installingWaitText = view.findViewById(R.id.installing_please_wait);
        installingOkLayout = view.findViewById(R.id.installing_over_ok);
        installingOkImageLayout = view.findViewById(R.id.installing_over_ok_image);
        installingOkImage = view.findViewById(R.id.installing_ok);
        koLayout = view.findViewById(R.id.installing_over_ko);
        koImageLayout = view.findViewById(R.id.installing_over_ko_image);
        koImage = view.findViewById(R.id.installing_ko);
        errorCode = view.findViewById(R.id.error_code);
        errorDescription = view.findViewById(R.id.error_description);
    }

    /**
     * Stores installed ids as one pipe-separated string in module 14's preferences: an empty value
     * with id 42 becomes "42", then id 57 makes it "42|57". An id that is already present is
     * appended again. apply writes asynchronously, then the success layout is shown and busy is
     * cleared.
     */
    private void markTextInstalled() {
        ContentItem moduleItem = new ModuleCatalog(getActivity()).getModule(14);
        SharedPreferences sharedPreferences = AppPreferences.getPreferences(getActivity(), moduleItem.getPath());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String installedValues = sharedPreferences.getString("reading_installed_text_ids_string", "");
        if (installedValues.equals("")) {
            installedValues = String.valueOf(textItem.getId());
        } else {
            installedValues = installedValues + "|" + textItem.getId();
        }
        editor.putString("reading_installed_text_ids_string", installedValues);
        editor.apply();
        showSuccessState();
        busy = false;
    }

    /**
     * Treats a true result from refreshMountState as meaning external storage can be used.
     */
    private boolean hasStoragePermission() {
        return new ExternalStorageManager(getActivity()).refreshMountState();
    }

    /**
     * Switches to the installing layout before creating the task, because the InstallTask
     * constructor sets the installing bar's maximum.
     */
    private void startExtraction() {
        showInstallingState();
        installTask = new InstallTask();
        installTask.execute();
    }

    /**
     * Checks the network again, because the premium check ran in the background since
     * startInstall's own check. When storage is mounted, it deletes every .zip file lying directly
     * in the external directory (subfolders are left alone) before fetching the new one.
     */
    private void startDownload() {

        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {

            final ExternalStorageManager externalStorageManager = new ExternalStorageManager(getActivity());
            if (externalStorageManager.refreshMountState()) {

                File listFile = new File(externalStorageManager.getExternalPath());
                if (listFile.isDirectory()) {
                    File [] files = listFile.listFiles();
                    if (files != null && files.length > 0) {
                        for(File file : files) {
                            if (file instanceof File && file.exists() && file.isFile()) {
                                if (file.getName().endsWith(".zip")) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }

            // Initialises FileDownloader with the activity; getImpl below depends on this setup.
            com.liulishuo.filedownloader.FileDownloader.setup(getActivity());

            // Module 14 supplies the download URL pieces and the archive file name template;
            // InstallTask derives the same zip path from it.
            ContentItem moduleItem = new ModuleCatalog(getActivity()).getModule(14);

            String url = RemoteManager.buildReadingDownloadUrl(getActivity(), moduleItem, textItem);
            // The module summary is a name template whose "{textId}" token becomes the text id,
            // for example "t_{textId}.zip" with id 57 gives "t_57.zip"; InstallTask builds zipPath
            // the same way, so both must stay in step.
            String filename = moduleItem.getSummary().replaceAll("\\{textId\\}", String.valueOf(textItem.getId()));
            final String destPath = externalStorageManager.getExternalPath() + File.separator + filename ;

            // The task reports progress at most 300 times and retries up to 5 times before error
            // is called; the tag is built from the module code.
            progressValue = FileDownloader.getImpl().create(url).setPath(destPath).setCallbackProgressTimes(300).setTag("JA Sensei - " + moduleItem.getCode()).setAutoRetryTimes(5).setListener(new FileDownloadListener() {

                @Override
                public void blockComplete(final BaseDownloadTask task) {

                }

                @Override
                public void completed(final BaseDownloadTask task) {
                    // The download can outlive the fragment; without isAdded, getActivity below
                    // could be null.
                    if(isAdded()) {
                        File file = new File(destPath);
                        // Extraction starts as soon as the file is complete, and the bar is then
                        // filled to its final percentage, for example 4,000,000 of 4,000,000 bytes
                        // gives 100.
                        startExtraction();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgressBar.setProgress((int) (task.getLargeFileSoFarBytes() * 100L / task.getLargeFileTotalBytes()));
                            }
                        });
                    }
                }

                @Override
                public void error(final BaseDownloadTask task, Throwable error) {
                    // On failure the task is paused, busy is cleared so the button works again,
                    // and the error layout shows the exception message.
                    Log.i("test", "Error "+error.getMessage());
                    if (task != null) {
                        task.pause();
                    }
                    busy = false;
                    showErrorState("ERROR: " + error.getMessage());
                }

                @Override
                public void paused(BaseDownloadTask task, int completeByte, int totalBytes) {
                    Log.i("test", "Paused");
                }

                @Override
                public void pending(BaseDownloadTask task, int completeByte, int totalBytes) {

                }

                @Override
                public void progress(BaseDownloadTask task, final int completeByte, final int totalBytes) {

                    // Percentage from 0 to 100
                    final int progress = (int) ((completeByte*100L) / (totalBytes));

                    // Progress callbacks keep arriving after the fragment is detached, so updates
                    // are dropped unless it is still added.
                    if(isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgressBar.setProgress(progress);
                            }
                        });
                    }
                }

                @Override
                public void retry(BaseDownloadTask task, Throwable e, int retryTimes, int totalRetryTimes) {
                    super.retry(task, e, retryTimes, totalRetryTimes);
                    Log.i("test", "Retry: " + retryTimes);
                }

                @Override
                public void warn(BaseDownloadTask task) {
                    Log.i("test", "Warn");
                }
            }).start();

            // Runs right after the task is queued, so the download bar is visible before the first
            // progress callback.
            showDownloadingState();
        } else {
            // No network: nothing was started, so busy is released and only an alert is shown.
            busy = false;
            JaSenseiApplication.showAlert("Error", "Internet Connection Unavailable", getActivity());
        }
    }

    /**
     * Only the download bar and its info panel remain visible; any earlier error text is cleared.
     */
    private void showDownloadingState() {
        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        installingProgressBar.setVisibility(View.GONE);
        downloadingInfo.setVisibility(View.VISIBLE);
        installingInfo.setVisibility(View.GONE);
        installingOkLayout.setVisibility(View.GONE);
        koLayout.setVisibility(View.GONE);
        installSizeText.setVisibility(View.GONE);
        errorCode.setText("");
        errorCode.setVisibility(View.GONE);
    }

    /**
     * Returns to a retryable state: the download button is visible again next to the failure
     * panel, and progress is reset to zero.
     */
    private void showErrorState(String message) {
        downloadProgressBar.setProgress(0);
        progressValue = 0;
        downloadButton.setVisibility(View.VISIBLE);
        redirectButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        installingProgressBar.setVisibility(View.GONE);
        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkLayout.setVisibility(View.GONE);
        koLayout.setVisibility(View.VISIBLE);
        installSizeText.setVisibility(View.GONE);

        // With an empty message, the error text keeps whatever text and visibility it had before.
        if (message.length() > 0) {
            errorCode.setText(message);
            errorCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used as the idle layout on open and after a premium refusal: title, size and download button
     * are shown and every progress or result panel is hidden. The installing message is preset so
     * the next installing layout starts with the extracting text.
     */
    private void showExtractingState() {
        downloadProgressBar.setProgress(0);
        progressValue = 0;
        downloadButton.setVisibility(View.VISIBLE);
        redirectButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        installingProgressBar.setVisibility(View.GONE);
        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkLayout.setVisibility(View.GONE);
        koLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        installSizeText.setVisibility(View.VISIBLE);
        installingMessage.setText(getString(R.string.module_extracting));
        errorCode.setText("");
        errorCode.setVisibility(View.GONE);
    }

    /**
     * Keeps the download bar and its info panel visible alongside the installing bar and message.
     */
    private void showInstallingState() {
        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        installingProgressBar.setVisibility(View.VISIBLE);
        downloadingInfo.setVisibility(View.VISIBLE);
        installingInfo.setVisibility(View.VISIBLE);
        installingOkLayout.setVisibility(View.GONE);
        koLayout.setVisibility(View.GONE);
        installSizeText.setVisibility(View.GONE);
        installingMessage.setText(getString(R.string.module_extracting));
        errorCode.setText("");
        errorCode.setVisibility(View.GONE);
    }

    /**
     * Returns silently once detached. The positive button opens the purchase activity and finishes
     * the host activity, so the install dialog goes with it.
     */
    private void showPremiumInfoDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_premium_info);
        builder.setNegativeButton(R.string.button_close, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.setPositiveButton(R.string.yes_label, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent displayWindow = new Intent();
                displayWindow.setClass(context, BuyGooglePlay2025.class);
                startActivity(displayWindow);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the success panel and the redirect button, which notifies the callback and dismisses.
     */
    private void showSuccessState() {
        downloadProgressBar.setProgress(0);
        progressValue = 0;
        downloadButton.setVisibility(View.GONE);
        redirectButton.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        installingProgressBar.setVisibility(View.GONE);
        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);
        installingOkLayout.setVisibility(View.VISIBLE);
        koLayout.setVisibility(View.GONE);
        installSizeText.setVisibility(View.GONE);
        errorCode.setText("");
        errorCode.setVisibility(View.GONE);
    }

    /**
     * Not cancelable, so it stays until Back is pressed; the button only closes it.
     */
    private void showNoExternalStorageDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.no_external_disk_available));
        builder.setNeutralButton(R.string.back, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showNoInternetDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.module_no_internet_connection);
        builder.setNeutralButton(R.string.back, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * The estimated minutes go into the message as a format argument, the same figure
     * hasEnoughSpace turns into bytes.
     */
    private void showNotEnoughSpaceDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        int minutes = textItem.getEstimatedMinutes();
        builder.setTitle(R.string.warning);
        builder.setMessage(getString(R.string.module_not_enough_free_space, minutes));
        builder.setNeutralButton(R.string.back, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * The alert is built on the context, so it stays visible while this dialog fragment dismisses
     * itself right after showing it.
     */
    private void showUnlimitedMemberDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_unlimited_member_info);
        builder.setNeutralButton(R.string.button_close, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The button is labelled as a login action but its listener only closes the alert.
     */
    private void showLoginRequiredDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.module_user_not_identified_show_price);
        builder.setNeutralButton(R.string.community_main_menu_login_button, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    private boolean hasEnoughSpace() {
        // Required space is estimated minutes times 1,000,000 bytes, so 12 minutes needs
        // 12,000,000 free bytes; the long cast comes first so large values do not overflow int.
        return new ExternalStorageManager(getActivity()).getAvailableBytes() >= (long) textItem.getEstimatedMinutes() * 1000000L;
    }

    /**
     * The checks run in order, and the first failure shows its own dialog, leaves busy false and
     * stops. Only when every check passes does busy become true and the background premium check
     * start.
     */
    public final void startInstall(ReadingText readingText) {

        boolean cancel = false;

        if (!JaSenseiApplication.isNetworkAvailable(getActivity())) {
            cancel = true;
            showNoInternetDialog();
        } else if (!hasStoragePermission()) {
            cancel = true;
            showNoExternalStorageDialog();
        } else if (JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(getActivity())) {
            showLoginRequiredDialog();
            cancel = true;
        } else if (!hasEnoughSpace()) {
            showNotEnoughSpaceDialog();
            cancel = true;
        }

        if (cancel) {
            busy = false;
        } else {
            busy = true;
            premiumCheckTask = new PremiumCheckTask();
            premiumCheckTask.execute();
        }
    }

    /**
     * While a run is in progress it only shows a toast and leaves the current layout alone.
     * Otherwise it fills the title in the app language and the size text, then picks reinstall or
     * download as the button label depending on whether the text is already installed.
     */
    public void refreshInstallView() {
        if (busy) {
            Toast.makeText(getActivity(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
        } else {

            titleText.setText(textItem.getTitle(AppPreferences.getLanguage(getActivity())));
            installSizeText.setText(getString(R.string.installation_info_size_reading, String.valueOf(textItem.getEstimatedMinutes())));

            if (textItem.isInstalled(getActivity())) {
                downloadButton.setText(getString(R.string.button_reinstall));
            } else {
                downloadButton.setText(getString(R.string.module_download_and_install));
            }

            showExtractingState();
        }
    }

    /**
     * All four conditions must hold before a task touches views: added, attached to an activity,
     * with an inflated view, and not past onSaveInstanceState.
     */
    public final boolean canUpdateUi() {
        return isAdded() && getActivity() != null && getView() != null && !paused;
    }

    /*
     --------------------------------------------------
     Listeners
     --------------------------------------------------
    */

    @Override
    public void onAttach(Context context) {
        // The cast gives null when there is no parent fragment and throws ClassCastException when
        // the parent does not implement InstallCallback.
        super.onAttach(context);
        callback =  (InstallCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature must be requested before the dialog content is set, which is why it
        // happens here before inflating.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_reading_manager_install, container, false);

        // Init callback
        callback = (InstallCallback) getTargetFragment();

        // Database connection
        database = new ReadingDao(getActivity());
        // Stays open for the fragment's life; onDestroy closes it.
        database.open();

        // If the argument is missing or not positive, textItem keeps its previous value, which is
        // null on a fresh fragment.
        if (getArguments() != null && getArguments().getLong("ARGS_SELECTED_TEXT_ID") > 0) {
            Cursor cursor;
            long selectedId = getArguments().getLong("ARGS_SELECTED_TEXT_ID");
            if (selectedId > 0) {
                cursor = database.getReadingById(selectedId);
                if (cursor != null) {
                    textItem = new ReadingText(cursor);
                    cursor.close();
                }
            }
        }

        // Views must be bound before refreshInstallView, which writes to them straight away.
        bindViews(view);
        refreshInstallView();

        // Each tap runs the full checks again; the button is hidden in every layout used while a
        // run is in progress.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startInstall(textItem);
            }
        });

        // Notifies the opener with the text id before dismissing, so the callback still runs while
        // the fragment is attached.
        redirectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callback.onTextInstalled(textItem.getId());
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // pauseAll pauses every FileDownloader task in the process, not only this dialog's
        // download.
        FileDownloader.getImpl().pauseAll();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(false) lets a running background step finish but stops onPostExecute from
        // running, so busy is cleared here so a later attempt is not blocked.
        if (installTask != null) {
            installTask.cancel(false);
            busy = false;
        }
        if (premiumCheckTask != null) {
            premiumCheckTask.cancel(false);
            busy = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows task callbacks to touch the views again after a resume.
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on canUpdateUi is false, so finishing tasks only clear busy and do not change
        // the layout.
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            // Small screens get a dialog 93% of the screen width, large screens 40%.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }

    /*
     --------------------------------------------------
     Inner Task(s)
     --------------------------------------------------
    */
    public class PremiumCheckTask extends AsyncTask<ContentItem, Void, Boolean> {

        /**
         * Returns false when detached or when no text is loaded. A locked text grants access at
         * once, skipping every license and account check.
         */
        @Override
        protected Boolean doInBackground(ContentItem... params) {

            if (getActivity() == null || textItem == null) {
                return false;
            }

            boolean hasPremiumAccess = false;

            if (textItem.isLocked()) {
                return true;
            }

            // Store licenses are checked only on distribution channel 1; other channels go
            // straight to the account check.
            if (!hasPremiumAccess && JaSenseiApplication.getDistributionChannel() == 1) {

                // Handle Google Play Store
                String googleApiResp = "";
                // The stored license is read through preferences scrambled with the app salt, the
                // package name and the device's ANDROID_ID, so the values are tied to this app on
                // this device.
                String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPreferences sharedPref = getActivity().getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
                DeviceObfuscator deviceObfuscator = new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), getActivity().getPackageName(), android_id);
                ObfuscatedPreferences obfuscatedPreferences = new ObfuscatedPreferences(sharedPref, deviceObfuscator);
                // Stored licenses are looked up only for reserved texts: the first key, then the
                // second if the first is empty. Access needs both a non-empty license and
                // isPremium.
                if (textItem.isReserved()) {
                    googleApiResp = StoreLicenses.getStoredLicense("jasensei_premium", obfuscatedPreferences);
                    if (googleApiResp.length() == 0) {
                        googleApiResp = StoreLicenses.getStoredLicense("jasensei_premium_deal", obfuscatedPreferences);
                    }
                }
                if (googleApiResp.length() > 0 && JaSenseiApplication.isPremium(getActivity())) {
                    hasPremiumAccess = true;
                }
            }

            // Check for logged user
            if (!hasPremiumAccess && SessionHelper.hasCurrentUser(getActivity())) {
                // A cancelled task skips the account check and returns false. A signed-in user
                // gets access to a free text with the unlimited plan, or to a reserved text with
                // premium.
                if (!this.isCancelled()) {
                    if (textItem.isFree() && JaSenseiApplication.isSamuraiUnlimited(getActivity())) {
                        hasPremiumAccess = true;
                    } else if (textItem.isReserved() && JaSenseiApplication.isPremium(getActivity())) {
                        hasPremiumAccess = true;
                    }
                }
            }

            return hasPremiumAccess;
        }

        /**
         * On true, startDownload runs and busy stays set. On false, busy is cleared, a free text
         * shows the unlimited-plan dialog and any other text the premium dialog, and the idle
         * layout comes back. When views cannot be updated, only busy is cleared.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (!this.isCancelled()) {
                if (canUpdateUi() && textItem != null) {
                    if (Boolean.TRUE.equals(result)) {
                        startDownload();
                    } else {
                        busy = false;
                        if (textItem.isFree()) {
                            showUnlimitedMemberDialog();
                        } else {
                            showPremiumInfoDialog();
                        }
                        showExtractingState();
                    }
                } else {
                    busy = false;
                }
            }
        }
    }

    /**
     * Progress is counted in steps, twice the zip entry count. For 30 file entries, totalSteps is
     * 60: each written file adds one step up to 30, the SQL import jumps to 40, and the end sets
     * 60.
     */
    public class InstallTask extends AsyncTask<ContentItem, Integer, Boolean> {

        public ContentItem textDetails;
        public String zipPath;
        public String dataDir;
        public String audioDir;
        /**
         * Shared with onProgressUpdate, which reads this field rather than the published values.
         */
        public int extractedCount = 0;
        public int totalSteps = 0;
        public ExternalStorageManager storage;

        /**
         * Runs on the thread that creates it, so it can reset the installing bar directly. The zip
         * name, data directory and audio directory come from module 14's summary, name and label.
         * If the zip is absent or cannot be opened, totalSteps stays 0.
         */
        public InstallTask() {
            this.storage = new ExternalStorageManager(getActivity());
            this.textDetails = (new ModuleCatalog(getActivity())).getModule(14);
            String filename = this.textDetails.getSummary().replaceAll("\\{textId\\}", String.valueOf(textItem.getId()));
            this.zipPath = this.storage.getExternalPath() + File.separator + filename;
            this.dataDir = this.storage.getExternalPath() + File.separator + this.textDetails.getName();
            this.audioDir = this.storage.getExternalPath() + File.separator + this.textDetails.getLabel();
            this.extractedCount = 0;
            this.totalSteps = 0;
            File zipFile = new File(this.zipPath);
            if (zipFile.exists() && zipFile.isFile()) {
                try (ZipFile zip = new ZipFile(this.zipPath)) {
                    this.totalSteps = zip.size() * 2;
                    installingProgressBar.setProgress(0);
                    installingProgressBar.setMax(this.totalSteps);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            File destDir = new File(this.dataDir);
            // mkdir creates only the last path level, so the external directory must already
            // exist.
            if (!destDir.exists() || !destDir.isDirectory()) {
                destDir.mkdir();
            }

            File destAudioDir = new File(this.audioDir);
            if (!destAudioDir.exists() || !destAudioDir.isDirectory()) {
                destAudioDir.mkdir();
            }
        }

        /**
         * Compares canonical paths, so "." and ".." segments are resolved first. With destination
         * /x/data, entry "../a" resolves to /x/a, which does not start with /x/data and throws
         * IllegalStateException; the per-entry catch then skips that entry.
         */
        public final String resolveZipEntryPath(String entryName, File destinationDir) throws IOException {
            File outputFile = new File(destinationDir, entryName);
            String outputCanonicalPath = outputFile.getCanonicalPath();
            String destinationCanonicalPath = destinationDir.getCanonicalPath();
            if (!outputCanonicalPath.startsWith(destinationCanonicalPath)) {
                throw new IllegalStateException(String.format("Found Zip Path Traversal Vulnerability with %s", outputCanonicalPath));
            }
            return outputCanonicalPath;
        }

        /**
         * Streams the entries in order rather than through ZipFile, then deletes the zip and
         * imports the extracted "database" file. A failure in one entry is logged and the loop
         * moves on to the next.
         */
        public Boolean doInBackground(ContentItem... params) {
            boolean result = true;

            File file = new File(this.zipPath);
            if (file.exists() && file.isFile()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    ZipInputStream zis = new ZipInputStream(fis);

                    try {
                        // Counts bytes written across all entries, so the 80 MiB cap applies to
                        // the whole archive, not to each file.
                        long total = 0L;

                        // The outer loop body runs once; the break after the inner loop always
                        // ends it.
                        while (true) {
                            ZipEntry zipEntry;
                            while ((zipEntry = zis.getNextEntry()) != null) {
                                try {
                                    byte[] buffer = new byte[16 * 1024];
                                    zipEntry.getName();

                                    try {
                                        String newFilePath;
                                        // Entries prefixed "phr_" go to the data directory and
                                        // "voc_" entries to the audio directory, with "/phr_" or
                                        // "/voc_" removed from the resolved path: "phr_intro.txt"
                                        // becomes data/intro.txt. Every other entry keeps its name
                                        // under the data directory.
                                        if (zipEntry.getName().startsWith("phr_")) {
                                            newFilePath = this.resolveZipEntryPath(zipEntry.getName(), new File(this.dataDir)).replace("/phr_", "/");
                                        } else if (zipEntry.getName().startsWith("voc_")) {
                                            newFilePath = this.resolveZipEntryPath(zipEntry.getName(), new File(this.audioDir)).replace("/voc_", "/");
                                        } else {
                                            newFilePath = this.resolveZipEntryPath(zipEntry.getName(), new File(this.dataDir));
                                        }

                                        if (!zipEntry.isDirectory()) {
                                            // Only file entries move the progress bar; directory
                                            // entries do not count.
                                            this.publishProgress(++this.extractedCount);
                                            FileOutputStream fos = new FileOutputStream(newFilePath);
                                            BufferedOutputStream ous = new BufferedOutputStream(fos, 16 * 1024);

                                            // The limit is 83,886,080 bytes. The loop stops as
                                            // soon as one more full 16 KiB buffer could pass it:
                                            // with total at 83,880,000, nextTotal 83,896,384 is
                                            // too large, so reading stops even if the entry would
                                            // fit.
                                            int max = 80 * 1024 * 1024;
                                            long nextTotal;
                                            // Stop before the size extracted over all entries could pass the limit
                                            while (true) {
                                                nextTotal = total + 16 * 1024;
                                                if (nextTotal > max) {
                                                    break;
                                                }
                                                int count = zis.read(buffer, 0, 16 * 1024);
                                                if (count == -1) {
                                                    break;
                                                }
                                                ous.write(buffer, 0, count);
                                                total += count;
                                            }

                                            ous.flush();
                                            // sync pushes the written bytes to storage before the
                                            // stream is closed.
                                            fos.getFD().sync();
                                            fos.close();
                                            ous.close();
                                            // The stream is closed before the throw, and the
                                            // exception is caught by the per-entry handler below.
                                            if (nextTotal > max) {
                                                throw new IllegalStateException(String.format("Too much output from ZIP. Max is set at %s", max));
                                            }
                                        } else {
                                            File destModuleDir = new File(newFilePath);
                                            if (!destModuleDir.isDirectory()) {
                                                destModuleDir.mkdirs();
                                            }
                                        }

                                        zis.closeEntry();
                                    } catch (ZipException zipException) {
                                        System.err.println("Invalid zip entry detected: " + zipException.getMessage());
                                        continue;
                                    }
                                } catch (IllegalStateException | IOException entryException) {
                                    Log.e("Unzip", "Failed to process zip entry: " + zipEntry.getName(), entryException);
                                }
                            }
                            break;
                        }
                    } finally {
                        zis.close();
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                File delFile = new File(this.zipPath);
                if (delFile.exists() && delFile.isFile()) {
                    delFile.delete();
                }
                // Same directory as dataDir, where entries without a "voc_" prefix were written.
                String dir = this.storage.getExternalPath() + File.separator + textDetails.getName();
                File databaseFile = new File(dir, "database");
                FileReader freader = null;
                BufferedReader buffreader = null;
                // Each line of the file runs as one SQL statement in a single transaction. Only
                // when every line is read without IOException is the transaction marked
                // successful, so endTransaction commits; otherwise it rolls back. An SQLException
                // from execSQL is not caught here, and the finally block still ends the
                // transaction.
                if (databaseFile.exists() && databaseFile.isFile()) {
                    SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).openDatabase2();
                    db.beginTransaction();

                    try {
                        freader = new FileReader(databaseFile);
                        buffreader = new BufferedReader(freader, 512);
                        // Jumps to two thirds of the steps before the import, for example 60 - 20
                        // = 40.
                        this.extractedCount = this.totalSteps - this.totalSteps / 3;
                        this.publishProgress(this.extractedCount);
                        String line;
                        while((line = buffreader.readLine()) != null) {
                            db.execSQL(line);
                        }

                        db.setTransactionSuccessful();
                    } catch (IOException readException) {
                        readException.printStackTrace();
                    } finally {
                        db.endTransaction();
                        if (buffreader != null) {
                            try {
                                buffreader.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                    }

                    // Paired with openDatabase2 above.
                    DatabaseHelper.getInstance(getActivity()).closeDatabase2();
                    this.extractedCount = this.totalSteps;
                    // A cancelled task publishes no final progress but still deletes the database
                    // file.
                    if (!this.isCancelled()) {
                        this.publishProgress(this.extractedCount);
                    }

                    // Removed after import so a later install does not find an old statement file.
                    databaseFile.delete();
                }
            } else {
                // The archive is missing, so extraction and import are skipped and a license error
                // is reported with code 8.
                LicenseReporter.reportLicenseError("activation", 8);
            }

            return result;
        }

        /**
         * The install is recorded only when views can still be updated; either way busy is cleared
         * so another attempt can start.
         */
        protected void onPostExecute(Boolean result) {
            if (!this.isCancelled()) {
                if (!ReadingInstallFragment.this.canUpdateUi()) {
                    busy = false;
                } else {
                    markTextInstalled();
                    busy = false;
                }

            }
        }

        /**
         * Sets the bar from the extractedCount field; the message changes to installing only when
         * the count equals exactly half of totalSteps, for example at step 30 of 60.
         */
        protected void onProgressUpdate(Integer... values) {
            if (!this.isCancelled() && ReadingInstallFragment.this.canUpdateUi()) {
                installingProgressBar.setProgress(this.extractedCount);
                if (this.extractedCount == this.totalSteps / 2) {
                    installingMessage.setText(getString(R.string.module_installing));
                }
            }

        }
    }
}
