package com.dorrevio.android.jasensei.modules.counters.installation.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.model2.SessionHelper;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.callbacks.ActivityCallback;
import com.dorrevio.android.jasensei.common.modules.DownloadListener;
import com.dorrevio.android.jasensei.common.modules.InstallListener;
import com.dorrevio.android.jasensei.common.modules.ModuleInfo;
import com.dorrevio.android.jasensei.common.modules.ModuleInfoLoader;
import com.dorrevio.android.jasensei.common.modules.ModuleInstaller;
import com.dorrevio.android.jasensei.common.modules.InstallTask;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.modules.counters.CountersMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.io.File;

/**
 * Install or reinstall counters module
 */
public class Install extends AppCompatActivity implements ActionBar.OnNavigationListener, ActivityCallback, DownloadListener, InstallListener {

    /** Download / install stuff */
    ModuleInstaller downloader;

    /** Install button */
    Button installButton;

    /** Download progress bar */
    private ProgressBar downloadProgress;

    /** Install progress bar */
    ProgressBar installProgress;

    /** Downloading status message */
    LinearLayout downloadingInfo;

    /** Installing status message */
    LinearLayout installingInfo;

    /** Installation complete message */
    private LinearLayout installOverOk;

    /** Installation failed messages */
    LinearLayout installOverKo;

    /** Skips the first navigation callback, fired when the activity opens */
    private boolean skipNavigation = true;

    /** Current installation status */
    boolean installing = false;

    /** Min space threshold in MB */
    private int minSpaceThreshold = 30;

    /** Counters module info */
    ModuleInfo moduleInfo;

    /** Minimum number of files in the installed module folder for the installation to count as complete */
    private int minFilesCount = 1;


    //// Mandatory variables for all modules

    /** The module Id */
    private int moduleId = 6;

    /** Class of parent menu */
    Class menuClass = CountersMenu.class;

    /** Module layout (download fragment) */
    private int layoutResId = R.layout.fragment_counters_download;

    /** Used in module preferences */
    private String prefsName = "counters_module_prefs";

    /** Used in module preferences */
    private String installedKey = "module_installed";


    /** Starts the download if there is an internet connection */
    static void startDownload(Install install) {
        // Connectivity is checked again at click time, since it may have changed after the check
        // in onCreate.
        if (JaSenseiApplication.isNetworkAvailable(install)) {
            install.downloader.downloader.start();
        } else {
            JaSenseiApplication.showToast((CharSequence) "Internet Connection Unavailable", (Context) install);
        }
    }

    /** Shows the premium information dialog */
    static void showPremiumInfo(Install install) {
        AlertDialog.Builder builder = new AlertDialog.Builder(install);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_premium_info);
        builder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
        builder.setPositiveButton(R.string.yes_label, new PremiumInfoListener(install));
        builder.show();
    }

    // Overrides from interfaces
    @Override
    public final void onDownloadStarted() {
        // Reset download progress bar
        downloadProgress.setProgress(0);
        // Show downloading info
        downloadingInfo.setVisibility(View.VISIBLE);
    }

    /**
     * The float cast avoids integer division, which would stay at 0 until the end. For example,
     * 750 of 1000 bytes gives 0.75 * 100 = 75.
     */
    @Override
    public final void onDownloadProgress(int fileSizeDownloaded, int fileSize) {
        // Update download progress bar
        downloadProgress.setProgress((int) ((fileSizeDownloaded / (float) fileSize) * 100));

    }

    /**
     * The download bar is pinned at 100 before the install task starts, whatever the last progress
     * value was.
     */
    @Override
    public final void onDownloadComplete(File download) {
        // Set download at 100%
        downloadProgress.setProgress(100);

        // Start installation
        (new InstallTask(this, moduleInfo, download)).execute();
    }

    /**
     * Only start and completion are reported for the install, so the bar jumps to 50 and then to
     * 100.
     */
    @Override
    public final void onInstallStarted() {
        // Set install to 50%
        installProgress.setProgress(50);
    }

    /**
     * Success is judged by the folder on disk, not by this callback. The installed flag is written
     * either way, so a failed reinstall resets it to 0.
     */
    @Override
    public final void onInstallComplete() {
        // Set install at 100%
        installProgress.setProgress(100);

        // Flag installation as complete
        installing = false;

        // Hide downloading / installing info
        downloadingInfo.setVisibility(View.GONE);
        installingInfo.setVisibility(View.GONE);

        // Hide install button
        installButton.setVisibility(View.GONE);

        ExternalStorageManager storage = new ExternalStorageManager(this);

        // Check if installation was ok
        File installedDir = new File(storage.getExternalPath(), moduleInfo.folderName);
        // The && chain short-circuits, so list() runs only on an existing directory.
        boolean installOk = installedDir.exists() && installedDir.isDirectory()
                && installedDir.list().length >= minFilesCount;

        // These prefs must use the same name and key that CountersMenu reads. commit() writes
        // synchronously, so the flag is stored before the user goes back to the menu.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (installOk) {
            installOverOk.setVisibility(View.VISIBLE);

            // Set module as installed
            prefs.edit().putInt(installedKey, 1).commit();
        } else {
            installOverKo.setVisibility(View.VISIBLE);

            // Remove module as installed
            prefs.edit().putInt(installedKey, 0).commit();
        }
    }

    /**
     * Only the download is cancelled here; an install task already running is not touched.
     */
    @Override
    public final void onInstallFailed() {
        // Cancel download installation
        downloader.downloader.cancel();
    }

    /**
     * The checks are exclusive: only the first one that fails shows a dialog. Setup below runs
     * whatever dialog is shown, so downloader and the views always exist, and onDestroy relies on
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(layoutResId);

        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // AB navigation
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 10);

        // Get module info
        ModuleInfoLoader moduleInfoLoader = new ModuleInfoLoader(this);
        // moduleInfo has to be loaded before the space check and before ModuleInstaller, which
        // both read it.
        moduleInfo = moduleInfoLoader.load(moduleId);

        // Check if there is an internet connection
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            // no connection
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setTitle(R.string.warning)
                    .setMessage(R.string.module_no_internet_connection)
                    .setNeutralButton(R.string.back, new InstallBackListener(this))
                    .setCancelable(false);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else if (JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(this)) {
            // User is not logged in: ask to log in
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setTitle(R.string.warning)
                    .setMessage(R.string.module_user_not_identified_show_price)
                    .setNeutralButton(R.string.community_main_menu_login_button, new InstallLoginListener(this))
                    .setCancelable(false);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            // Check if there is enough space on the device
            ExternalStorageManager freeSpaceStorage = new ExternalStorageManager(this);
            // The space check blocks only when free space is below the module size; equal space
            // passes.
            boolean enoughSpace = (freeSpaceStorage.getAvailableBytes() >= moduleInfo.size);

            if (!enoughSpace) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // The size is divided into MB with 1048576 = 1024 * 1024. Integer division rounds
                // down, so 15,000,000 bytes shows as 14 MB.
                int moduleSizeMb = (int) (moduleInfo.size / 1048576L);

                // set dialog message
                alertDialogBuilder
                        .setTitle(R.string.warning)
                        .setMessage(getString(R.string.module_not_enough_free_space, moduleSizeMb))
                        .setNeutralButton(R.string.back, new InstallSpaceListener(this))
                        .setCancelable(false);

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }

        // Initialize download manager
        downloader = new ModuleInstaller(moduleInfo, this);

        // Initialize buttons
        installButton = (Button) findViewById(R.id.lessons_install_button);

        // Initialize progress / status infos
        downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
        installProgress = (ProgressBar) findViewById(R.id.progress_installing);
        downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
        installingInfo = (LinearLayout) findViewById(R.id.installing_info);
        installOverOk = (LinearLayout) findViewById(R.id.installing_over_ok);
        installOverKo = (LinearLayout) findViewById(R.id.installing_over_ko);

        // Set click listeners
        installButton.setOnClickListener(new InstallButtonListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The running flag is cleared before super.onDestroy(). downloader is never null here, because
     * onCreate always assigns it.
     */
    @Override
    protected void onDestroy() {
        // Make sure to stop download thread
        downloader.downloader.task.running = false;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While installing is true, back stays on this screen and only shows the wait toast.
            if (installing) {
                // If installing, don’t quit
                Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            } else {
                // Go back to the main menu when pressing back
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(Install.this, MainMenuActivity.class);

                startActivity(intent);
            }

            // true is returned in both branches, so back never falls through to the default finish
            // while installing.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // The first callback comes from the setup in onCreate rather than from the user, so it is
        // dropped before the installing check.
        if (skipNavigation) {
            skipNavigation = false;
            return true;
        }

        if (installing) {
            // If installing, don’t quit
            Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();

            return true;
        } else {
            return ActionBarHelper.navigate(i, this, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up button and the menu items are blocked too, so no path leaves the screen in the
        // middle of an install.
        if (installing) {
            // If installing, don’t quit
            Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();

            return true;
        } else {
            return MenuNavigator.onItemSelected(menuItem, this);
        }
    }
}
