/*
 * Downloads and installs the module selected by moduleId, then records whether the install
 * succeeded. onCreate loads the module description and may warn in a non-cancelable dialog about a
 * missing network, a missing login on channel 2, or too little external space; it then always
 * builds the ModuleInstaller and the views. The download is started through startDownload and
 * reports back through the DownloadListener methods. When it completes, an InstallTask is
 * launched, and onInstallComplete counts the entries in the module folder and writes the flag that
 * AdjectivesMenu reads. While installing is true, back, list navigation and options items only
 * show a wait message.
 */
package com.dorrevio.android.jasensei.modules.adjectives.installation.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBar.OnNavigationListener;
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
import com.dorrevio.android.jasensei.modules.adjectives.AdjectivesMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.io.File;

/**
 * Install the module
 */
public class Install extends AppCompatActivity implements OnNavigationListener, ActivityCallback, DownloadListener, InstallListener {

    /**
     * Member fields
     */
    ModuleInstaller downloader;
    private LinearLayout installOkLayout;
    LinearLayout downloadingInfo;
    LinearLayout installingInfo;
    LinearLayout installKoLayout;
    private ProgressBar downloadProgress;
    ProgressBar installProgress;
    Button installButton;
    ModuleInfo downloadConfig;
    /**
     * Read by the back, navigation and options handlers to block leaving the screen;
     * onInstallComplete resets it to false.
     */
    boolean installing = false;
    private boolean firstNavigation = true;
    private int minDownloadSize = 400;
    /**
     * Min. number of files to find in the installation folder to consider the installation complete.
     */
    private int minFileCount = 1;
    /**
     * Passed to ModuleInfoLoader.load in onCreate to pick the module description whose size and
     * folderName drive the free-space check and the install check.
     */
    private int moduleId = 10;
    Class targetActivity = AdjectivesMenu.class;
    private int layoutId = R.layout.fragment_adjectives_download;
    /**
     * The same file and key that AdjectivesMenu reads to choose its download button label: 1 after
     * a passing folder check, 0 after a failing one.
     */
    private String prefsName = "adjectives_module_prefs";
    private String installedKey = "module_installed";

    /**
     * Starts the download if an internet connection is available
     */
    static void startDownload(Install install) {
        // Connectivity is checked again at start time, because the check in onCreate runs only
        // once when the screen opens.
        if (JaSenseiApplication.isNetworkAvailable(install)) {
            // downloader is assigned in onCreate, so onCreate must have run before this is called.
            // The inner object started here is the same one onInstallFailed cancels.
            install.downloader.downloader.start();
        } else {
            JaSenseiApplication.showToast("Internet Connection Unavailable", install);
        }
    }

    /**
     * Shows the premium information dialog
     */
    static void showPremiumInfoDialog(Install install) {
        // Both dialog buttons get listener classes built with this activity; the dialog is shown
        // immediately and stays cancelable.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(install);
        alertDialogBuilder.setTitle(R.string.information);
        alertDialogBuilder.setMessage(R.string.alert_display_premium_info);
        alertDialogBuilder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
        alertDialogBuilder.setPositiveButton(R.string.yes_label, new PremiumInfoAcceptListener(install));
        alertDialogBuilder.show();
    }

    /**
     * Called when the download starts
     */
    @Override
    public final void onDownloadStarted() {
        int progress = 0;
        // Resetting to 0 keeps a value left over from an earlier run from showing while the
        // download info becomes visible.
        downloadProgress.setProgress(progress);
        downloadingInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the download progresses
     */
    @Override
    public final void onDownloadProgress(int progress, int max) {
        // calculate actual percentage and set on progress bar
        int percentage = (int) (((float) progress / (float) max) * 100);
        // Float division keeps fractions that integer division would cut to 0. For example, 250 of
        // 1000 gives 0.25 × 100 = 25, and 1 of 3 gives 33.33, cast down to 33. A max of 0 yields
        // NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        downloadProgress.setProgress(percentage);
    }

    /**
     * Called when the download is finished
     */
    @Override
    public final void onDownloadComplete(File file) {
        // The bar is forced to 100 even if the last progress call rounded below it. The file then
        // goes to an InstallTask built with this activity and downloadConfig.
        downloadProgress.setProgress(100);
        // start the installation of the downloaded file
        new InstallTask(this, downloadConfig, file).execute(new ModuleInfo[0]);
    }

    /**
     * Called when the installation starts
     */
    @Override
    public final void onInstallStarted() {
        // No finer install progress is reported here, so the bar goes to the midpoint 50 at start
        // and to 100 in onInstallComplete.
        int progress = 50;
        installProgress.setProgress(progress);
    }

    /**
     * Called when the installation is finished
     */
    @Override
    public final void onInstallComplete() {
        installProgress.setProgress(100);
        // Clearing installing re-enables back, list navigation and options items.
        installing = false;
        Context context = this;
        installingInfo.setVisibility(View.GONE);
        // The progress block and the install button are hidden on both outcomes; one of the two
        // result layouts below takes their place.
        installButton.setVisibility(View.GONE);
        // display ok or nok layout if we reached the minFileCount
        boolean installationOk = false;
        ExternalStorageManager storageHelper = new ExternalStorageManager(context);
        String installDirName = storageHelper.getExternalPath();
        // This callback receives no result from the task, so success is judged only from this
        // folder under the external storage path.
        File installDir = new File(installDirName, downloadConfig.folderName);
        if (installDir.exists() && installDir.isDirectory()) {
            int installDirFileCount = installDir.list().length;
            // With minFileCount 1, a folder holding any entry passes: 0 entries gives the ko
            // layout and flag 0, while 3 entries gives the ok layout and flag 1. A missing path,
            // or a path that is a plain file, also fails.
            if (installDirFileCount >= minFileCount) {
                installationOk = true;
            }
        }
        // save installation status
        SharedPreferences settings = getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (installationOk) {
            installOkLayout.setVisibility(View.VISIBLE);
            // module is now installed on this device, save status in preferences
            editor.putInt(installedKey, 1);
            // commit writes synchronously, so the flag is stored before the user can return to
            // AdjectivesMenu, which reads it in onCreate.
            editor.commit();
        } else {
            installKoLayout.setVisibility(View.VISIBLE);
            // installation is not complete
            editor.putInt(installedKey, 0);
            // Writing 0 replaces a 1 left by an earlier install, so a failed reinstall returns the
            // menu to its default download label.
            editor.commit();
        }
    }

    /**
     * Called when the installation is cancelled
     */
    @Override
    public final void onInstallFailed() {
        // cancel download task
        this.downloader.downloader.cancel();
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.AppCompatActivity#onCreate()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId must contain every view id looked up below; findViewById returns null for any
        // id it lacks.
        setContentView(layoutId);
        // set up Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setupNavigation(actionBar, this, this, 5);
        // load module info
        ModuleInfoLoader moduleInfoLoader = new ModuleInfoLoader(this);
        // downloadConfig supplies size for the free-space check and folderName for the install
        // check, so both steps depend on this load returning a description.
        this.downloadConfig = moduleInfoLoader.load(moduleId);
        // warn if user has no internet connection
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            // Each warning dialog is non-cancelable, so the user leaves it only through its button
            // listener. Showing a dialog does not stop onCreate, which still builds the downloader
            // and views below it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.warning);
            alertDialogBuilder.setMessage(R.string.module_no_internet_connection);
            alertDialogBuilder.setNeutralButton(R.string.back, new NoInternetBackListener(this));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
            // in edition 2, the user must be logged in
        } else if (JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.warning);
            alertDialogBuilder.setMessage(R.string.module_user_not_identified_show_price);
            alertDialogBuilder.setNeutralButton(R.string.community_main_menu_login_button, new LoginRequiredListener(this));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } else {
            ExternalStorageManager storageHelper = new ExternalStorageManager(this);
            // Available bytes are compared with the module size; an exact match counts as enough
            // space.
            boolean enoughFreeSpace = storageHelper.getAvailableBytes() >= downloadConfig.size;
            if (!enoughFreeSpace) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Dividing by 1048576 (1024 × 1024) turns bytes into whole megabytes, rounding
                // down: 52,428,800 bytes gives 50 and 1,500,000 gives 1.
                int minMbMemory = (int) (downloadConfig.size / 1048576L);
                alertDialogBuilder.setTitle(R.string.warning);
                alertDialogBuilder.setMessage(getString(R.string.module_not_enough_free_space, (minMbMemory)));
                alertDialogBuilder.setNeutralButton(R.string.back, new NoSpaceBackListener(this));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        }
        // create downloader task
        this.downloader = new ModuleInstaller(this.downloadConfig, this);
        // set up views and listeners
        installButton = (Button) findViewById(R.id.lessons_install_button);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
        installProgress = (ProgressBar) findViewById(R.id.progress_installing);
        downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
        installingInfo = (LinearLayout) findViewById(R.id.installing_info);
        installOkLayout = (LinearLayout) findViewById(R.id.installing_over_ok);
        installKoLayout = (LinearLayout) findViewById(R.id.installing_over_ko);
        // install button
        installButton.setOnClickListener(new InstallClickListener(this));
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.AppCompatActivity#onCreateOptionsMenu()
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Clears the running flag on the download task before teardown. downloader is assigned on
        // every path through onCreate, so it is set by the time this runs.
        this.downloader.downloader.task.running = false;
        super.onDestroy();
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown()
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // is some downloading or installation execution in progress ?
            if (installing) {
                // we cannot abort execution
                Toast warning = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
                warning.show();
            } else {
                // go back to main menu
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, MainMenuActivity.class);
                startActivity(intent);
            }
            // Back is consumed in both branches. During an install it only shows the wait toast;
            // otherwise it returns to the main menu with the same CLEAR_TOP behaviour as the
            // module menu.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.ActionBar.OnNavigationListener#onNavigationItemSelected()
     */
    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // The first callback is skipped as on the module menu; later selections navigate only when
        // no install is in progress.
        if (firstNavigation) {
            firstNavigation = false;
            return true;
        } else {
            // is some downloading or installation execution in progress ?
            if (installing) {
                // we cannot abort execution
                Toast warning = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
                warning.show();
                return true;
            } else {
                return ActionBarHelper.navigate(position, this, 1);
            }
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected()
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // is some downloading or installation execution in progress ?
        if (installing) {
            // we cannot abort execution
            Toast warning = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
            warning.show();
            return true;
        } else {
            // Outside an install, options items are handled exactly as on the module menu.
            return MenuNavigator.onItemSelected(item, this);
        }
    }

}
