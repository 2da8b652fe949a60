/*
 * Downloads and installs content module 4 and saves whether its files landed in external storage.
 * onCreate loads the ModuleInfo and runs the network, sign-in and free-space checks, each of which
 * can end in a non-cancelable dialog. It then creates the ModuleInstaller and binds the views
 * whatever the checks decided. Download progress feeds one bar and the finished file goes to an
 * InstallTask. onInstallComplete inspects the module folder and writes 1 or 0 to
 * kana_module_prefs. The installing flag makes back, the options menu and navigation show a
 * please-wait toast instead of acting.
 */
package com.dorrevio.android.jasensei.modules.kana.installation.activities;

import android.app.AlertDialog;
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
import com.dorrevio.android.jasensei.common.modules.InstallListener;
import com.dorrevio.android.jasensei.common.modules.ModuleInfo;
import com.dorrevio.android.jasensei.common.modules.ModuleInfoLoader;
import com.dorrevio.android.jasensei.common.modules.ModuleInstaller;
import com.dorrevio.android.jasensei.common.modules.InstallTask;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.modules.kana.KanaMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.io.File;

public class Install extends AppCompatActivity implements ActionBar.OnNavigationListener, ActivityCallback, com.dorrevio.android.jasensei.common.modules.DownloadListener, InstallListener {
    ModuleInstaller installer;
    ModuleInfo moduleInfo;
    Button installButton;
    private ProgressBar downloadProgress;
    ProgressBar installProgress;
    LinearLayout downloadingInfo, installingInfo;
    private LinearLayout installingOverOk;
    LinearLayout installingOverKo;
    /**
     * Lets the first navigation callback pass without navigating; it is cleared on that call.
     */
    private boolean ignoreNavigation = true;
    /**
     * While true, back, the options menu and navigation only toast; onInstallComplete sets it back
     * to false.
     */
    boolean installing = false;

    /**
     * Full scale of both bars: download runs 0 to 100, and install jumps from maxProgress / 2 to
     * maxProgress.
     */
    private int maxProgress = 100;
    /**
     * An empty module folder does not count as a successful install.
     */
    private int minFileCount = 1;
    /**
     * Passed to ModuleInfoLoader; the navigation setup below uses the fixed value 1 instead.
     */
    private int moduleId = 4;
    Class<?> menuClass = KanaMenu.class;
    private int layoutId = R.layout.fragment_kana_download;
    /**
     * onInstallComplete stores 1 here for a verified install and 0 for a failed check.
     */
    private String prefsName = "kana_module_prefs";
    private String installedKey = "module_installed";

    // Starts the module download if a connection is available
    static void startDownload(Install install) {
        // Rechecks connectivity on each start; when offline the downloader stays idle and a toast
        // explains why.
        if (JaSenseiApplication.isNetworkAvailable(install)) {
            install.installer.downloader.start();
        } else {
            JaSenseiApplication.showToast("Internet Connection Unavailable", install);
        }
    }

    /**
     * Two-button information dialog whose Close and Yes actions live in listeners that receive
     * this activity.
     */
    static void showPremiumInfo(Install install) {
        AlertDialog.Builder builder = new AlertDialog.Builder(install);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_premium_info);
        builder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
        builder.setPositiveButton(R.string.yes_label, new PremiumInfoYesListener(install));
        builder.show();
    }

    @Override
    public final void onDownloadStarted() {
        // Zeroes the bar before showing the downloading panel, so a repeated download starts from
        // empty.
        downloadProgress.setProgress(0);
        downloadingInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDownloadProgress(int i, int i2) {
        // i = 45, i2 = 180 gives 0.25 * 100 = 25. The cast truncates, so 0.999 of the total shows
        // 99 until onDownloadComplete sets 100.
        double currentProgress = ((float) i / (float) i2) * maxProgress;
        downloadProgress.setProgress((int) currentProgress);
    }

    @Override
    public final void onDownloadComplete(File file) {
        downloadProgress.setProgress(maxProgress);
        // The module and downloaded file go in through the constructor; execute receives an empty
        // array.
        InstallTask task = new InstallTask(this, moduleInfo, file);
        task.execute(new ModuleInfo[]{});
    }

    @Override
    public final void onInstallStarted() {
        // With maxProgress 100 the install bar starts at 50.
        installProgress.setProgress(maxProgress / 2);
    }

    @Override
    public final void onInstallComplete() {
        installProgress.setProgress(maxProgress);
        // Clearing the flag unlocks back, the options menu and navigation again.
        installing = false;
        installingInfo.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);

        // Check if installation was successful
        ExternalStorageManager storageHelper = new ExternalStorageManager(this);
        // The result is taken from disk: the folder must exist, be a directory and list at least
        // minFileCount entries.
        File folder = new File(storageHelper.getExternalPath(), moduleInfo.folderName);
        boolean success = false;
        if (folder.exists() && folder.isDirectory() && folder.list().length >= minFileCount)
            success = true;
        // The flag is written in both outcomes, so a failed retry replaces an earlier 1 with 0.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(success){
            installingOverOk.setVisibility(View.VISIBLE);
            // Save module installation state as installed
            editor.putInt(installedKey, 1);
            // commit writes synchronously, so the saved state is in place when the success panel
            // shows.
            editor.commit();
        } else {
            installingOverKo.setVisibility(View.VISIBLE);
            // Save module installation state as not installed
            editor.putInt(installedKey, 0);
            editor.commit();
        }
    }

    @Override
    public final void onInstallFailed() {
        // Cancels the download through the installer built in onCreate.
        installer.downloader.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Passes 1 rather than moduleId to the navigation setup, the same position that navigate
        // receives below.
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 1);

        ModuleInfoLoader loader = new ModuleInfoLoader(this);
        // Loaded first because the space check reads moduleInfo.size and the installer is built
        // from moduleInfo.
        moduleInfo = loader.load(moduleId);

        // Check Internet connectivity
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            // Only the first failed check shows its dialog; setCancelable(false) leaves the single
            // button as the only way to dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.module_no_internet_connection);
            builder.setNeutralButton(R.string.back, new NoInternetBackListener(this)).setCancelable(false);
            builder.show();
        } else if(JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.module_user_not_identified_show_price);
            builder.setNeutralButton(R.string.community_main_menu_login_button, new LoginClickListener(this)).setCancelable(false);
            builder.show();
        } else {
            // Check if enough space
            ExternalStorageManager storageHelper = new ExternalStorageManager(this);
            boolean enough = false;
            // The available amount is compared directly with moduleInfo.size; equal values count
            // as enough.
            long freemb = storageHelper.getAvailableBytes();
            if (freemb >= moduleInfo.size){
                enough = true;
            }
            if(!enough){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // check needed space
                int neededMb = (int) (moduleInfo.size / (1024L * 1024L));
                builder.setTitle(R.string.warning);
                // Integer division truncates: a 52,428,800-byte module reads 50, and a
                // 1,000,000-byte module reads 0.
                builder.setMessage(getString(R.string.module_not_enough_free_space, neededMb));
                builder.setNeutralButton(R.string.back, new NoSpaceBackListener(this)).setCancelable(false);
                builder.show();
            }
        }

        // Runs even after a warning dialog, so the installer and views are always set when
        // onCreate ends.
        installer = new ModuleInstaller(moduleInfo, this);
        // The install button id differs between the module layouts.
        installButton = (Button) findViewById(R.id.numbers_install_button);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
        installProgress = (ProgressBar) findViewById(R.id.progress_installing);
        downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
        installingInfo = (LinearLayout) findViewById(R.id.installing_info);
        installingOverOk = (LinearLayout) findViewById(R.id.installing_over_ok);
        installingOverKo = (LinearLayout) findViewById(R.id.installing_over_ko);

        // Button actions
        installButton.setOnClickListener(new InstallClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // While installing, the item is consumed and MenuNavigator is never reached.
        if(installing) Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
        else result = MenuNavigator.onItemSelected(item, this);
        return result;
    }

    @Override
    protected void onDestroy() {
        // Turns off the download task's running flag before the activity is torn down.
        installer.downloader.task.running = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the initial back press; repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(installing) Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            else {
                Intent startMenu = new Intent();
                // CLEAR_TOP reuses an existing MainMenuActivity by finishing the activities above
                // it.
                startMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMenu.setClass(this, MainMenuActivity.class);
                startActivity(startMenu);
            }
            // Consumed either way, so back never finishes this activity through the default path.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The first callback is consumed and returns true without navigating.
        if (ignoreNavigation){
            ignoreNavigation = false;
            return true;
        } else {
            if(installing) Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            else return ActionBarHelper.navigate(itemPosition, this, 1);
            // Reached only while installing; the toast has been shown and the selection is
            // consumed.
            return true;
        }
    }
}
