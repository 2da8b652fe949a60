/*
 * Downloads and installs module 5 and records the outcome in "kanji_module_prefs". onCreate loads
 * the ModuleInfo and shows a blocking dialog when the network is down, when distribution channel 2
 * has no signed-in user, or when free space is below the module size. It then builds a
 * ModuleInstaller and binds the views. As a DownloadListener it moves the download bar and starts
 * an InstallTask once the file arrives. As an InstallListener it finishes by checking the module
 * folder and saving the result together with the drawing answering mode. While installRunning is
 * true, back, navigation and menu actions show a please-wait toast instead of leaving.
 */
package com.dorrevio.android.jasensei.modules.kanji.installation.activities;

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
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.callbacks.ActivityCallback;
import com.dorrevio.android.jasensei.common.modules.DownloadListener;
import com.dorrevio.android.jasensei.common.modules.InstallListener;
import com.dorrevio.android.jasensei.common.modules.ModuleInfo;
import com.dorrevio.android.jasensei.common.modules.ModuleInfoLoader;
import com.dorrevio.android.jasensei.common.modules.ModuleInstaller;
import com.dorrevio.android.jasensei.common.modules.InstallTask;
import app.model2.SessionHelper;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.modules.kanji.KanjiMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.io.File;

public class Install extends AppCompatActivity implements ActionBar.OnNavigationListener, ActivityCallback, DownloadListener, InstallListener {

    /**
     * Fields without a modifier are package-private, so other classes in this package can read and
     * set them directly.
     */
    Button installButton;
    ModuleInfo moduleInfo;
    ModuleInstaller installer;
    private ProgressBar downloadProgressBar;
    ProgressBar installProgressBar;
    LinearLayout downloadingInfoLayout;
    LinearLayout installingInfoLayout;
    private LinearLayout installedOkLayout;
    LinearLayout installedKoLayout;

    private boolean firstNavigation = true;
    /**
     * Cleared in onInstallComplete. While true, onKeyDown, onNavigationItemSelected and
     * onOptionsItemSelected consume the event and show a toast instead of leaving.
     */
    boolean installRunning = false;
    private int minFreeSpaceMb = 1000;
    // minimum number of files expected in the module directory after installation
    private int minFileCount = 1;
    // module identifier
    private int moduleId = 5;
    // target class
    Class targetActivity = KanjiMenu.class;
    // activity layout
    private int layoutId = R.layout.fragment_kanji_download;
    // preferences name
    private String prefsName = "kanji_module_prefs";
    // installed pref key
    private String installedKey = "module_installed";

    void startDownload() {
        // Connectivity is checked again at click time, since the onCreate check only reflects the
        // state when the screen opened.
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            installer.downloader.start();
        } else {
            JaSenseiApplication.showToast("Internet Connection Unavailable", this);
        }
    }

    void showPremiumInfoDialog() {
        // Both buttons get listeners built with this activity. Unlike the dialogs in onCreate,
        // this one stays cancelable.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.information);
        alertBuilder.setMessage(R.string.alert_display_premium_info);
        alertBuilder.setNegativeButton(R.string.button_close, new KanjiPremiumCloseListener(this));
        alertBuilder.setPositiveButton(R.string.yes_label, new KanjiPremiumAcceptListener(this));
        alertBuilder.show();
    }

    @Override
    public final void onDownloadStarted() {
        // Resets the bar to 0 before showing the downloading layout, so progress from an earlier
        // run is not displayed.
        downloadProgressBar.setProgress(0);
        downloadingInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDownloadProgress(int downloaded, int fileSize) {
        // Float division gives a percentage; for example, 512 of 2048 gives 0.25 * 100 = 25. When
        // fileSize is 0 the quotient is infinite or NaN, and the int cast yields Integer.MAX_VALUE
        // or 0.
        downloadProgressBar.setProgress((int) ((float) downloaded / (float) fileSize * 100));
    }

    @Override
    public final void onDownloadComplete(File file) {
        // Fills the bar, then starts the install step with the downloaded file. InstallTask
        // receives this activity, which implements InstallListener.
        downloadProgressBar.setProgress(100);
        new InstallTask(this, moduleInfo, file).execute();
    }

    @Override
    public final void onInstallStarted() {
        // The install bar has only two fixed steps, 50 here and 100 in onInstallComplete, with
        // nothing reported in between.
        installProgressBar.setProgress(50);
    }

    @Override
    public final void onInstallComplete() {
        installProgressBar.setProgress(100);
        // The flag is cleared before the checks below, so back, navigation and menu actions work
        // again whatever the outcome.
        installRunning = false;
        installingInfoLayout.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);

        // check if installation is ok, and display the proper layout "ok" or "ko"
        ExternalStorageManager sh = new ExternalStorageManager(this);
        File fileDir = new File(sh.getExternalPath(), moduleInfo.folderName);
        // Short-circuit order means list() is only called once the path is known to be an existing
        // directory. The count includes files and subfolders, so with minFileCount 1 a folder
        // holding one entry passes and an empty one fails.
        boolean installationOk = fileDir.exists() && fileDir.isDirectory() && (fileDir.list().length >= minFileCount);

        // store installation state in preferences
        SharedPreferences settings = getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (installationOk) {
            installedOkLayout.setVisibility(View.VISIBLE);
            // mark module as installed in preferences
            editor.putInt(installedKey, 1);
            // commit() saves synchronously. prefsName is "kanji_module_prefs", so this flag and
            // the drawing mode below go into the same file that KanjiMenu reads.
            editor.commit();
            // set the drawing answering mode in prefs
            editor = getSharedPreferences("kanji_module_prefs", MODE_PRIVATE).edit();
            // A value of 1 makes KanjiMenu hide its activation button the next time it is created.
            editor.putInt("drawing_answering_mode", 1);
            editor.commit();
        } else {
            installedKoLayout.setVisibility(View.VISIBLE);
            // mark module as not installed in preferences
            editor.putInt(installedKey, 0);
            editor.commit();
            // reset the drawing answering mode in prefs
            editor = getSharedPreferences("kanji_module_prefs", MODE_PRIVATE).edit();
            // A failed check stores 0, overwriting an earlier 1, so KanjiMenu shows the activation
            // button again.
            editor.putInt("drawing_answering_mode", 0);
            editor.commit();
        }
    }

    @Override
    public final void onInstallFailed() {
        // Only the downloader is cancelled here; no layout changes and installRunning keeps its
        // value.
        installer.downloader.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        // setup action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 2);

        // load information about module
        ModuleInfoLoader loader = new ModuleInfoLoader(this);
        // The result is dereferenced in the free-space check and in onInstallComplete, so the
        // loader must return a record for moduleId.
        moduleInfo = loader.load(moduleId);

        // check network connection
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.warning);
            alertBuilder.setMessage(R.string.module_no_internet_connection);
            alertBuilder.setNeutralButton(R.string.back, new KanjiNoInternetListener(this));
            alertBuilder.setCancelable(false);
            alertBuilder.show();
        } else if ((JaSenseiApplication.getDistributionChannel() == 2) && !SessionHelper.hasCurrentUser(this)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.warning);
            alertBuilder.setMessage(R.string.module_user_not_identified_show_price);
            alertBuilder.setNeutralButton(R.string.community_main_menu_login_button, new KanjiLoginListener(this));
            alertBuilder.setCancelable(false);
            alertBuilder.show();
        } else {
            // check free space
            ExternalStorageManager freeSpaceStorage = new ExternalStorageManager(this);
            // Available bytes are compared directly with the module size, with no extra margin.
            boolean freeSpaceOk = freeSpaceStorage.getAvailableBytes() >= moduleInfo.size;
            if (!freeSpaceOk) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                // The cast truncates to whole mebibytes for the message. For example, 52,428,800
                // bytes gives 50, and anything under 1,048,576 bytes gives 0.
                int requiredMb = (int) (moduleInfo.size / (1024 * 1024));
                alertBuilder.setTitle(R.string.warning);
                alertBuilder.setMessage(getString(R.string.module_not_enough_free_space, requiredMb));
                alertBuilder.setNeutralButton(R.string.back, new KanjiSpaceErrorListener(this));
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }

        }

        // initialize installable object
        installer = new ModuleInstaller(moduleInfo, this);

        // installer has just been created whatever the checks decided, so onDestroy and
        // startDownload can use it. The views bound here are the ones the download and install
        // callbacks update.
        installButton = (Button) findViewById(R.id.numbers_install_button);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progress_downloading);
        installProgressBar = (ProgressBar) findViewById(R.id.progress_installing);
        downloadingInfoLayout = (LinearLayout) findViewById(R.id.downloading_info);
        installingInfoLayout = (LinearLayout) findViewById(R.id.installing_info);
        installedOkLayout = (LinearLayout) findViewById(R.id.installing_over_ok);
        installedKoLayout = (LinearLayout) findViewById(R.id.installing_over_ko);

        installButton.setOnClickListener(new KanjiInstallButtonListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Marks the downloader's task as not running before the activity is torn down. The task is
        // not cancelled here as it is in onInstallFailed.
        installer.downloader.task.running = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back is consumed in both branches. During an install only a toast appears; otherwise
            // MainMenuActivity is started with CLEAR_TOP.
            if (installRunning) {
                Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(this, MainMenuActivity.class);
                startActivity(i);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The first selection is swallowed. Later ones are refused while an install runs and
        // otherwise go to ActionBarHelper.navigate.
        if (firstNavigation) {
            firstNavigation = false;
            return true;
        }
        if (installRunning) {
            Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            return true;
        }
        return ActionBarHelper.navigate(position, this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled, so during an install the toast replaces every
        // menu action, the up button included.
        if (installRunning) {
            Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
            return true;
        }
        return MenuNavigator.onItemSelected(item, this);
    }

}
