package com.dorrevio.android.jasensei.modules.particles.installation.activities;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.callbacks.ActivityCallback;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.common.modules.DownloadListener;
import com.dorrevio.android.jasensei.common.modules.InstallListener;
import com.dorrevio.android.jasensei.common.modules.ModuleInfo;
import com.dorrevio.android.jasensei.common.modules.ModuleInfoLoader;
import com.dorrevio.android.jasensei.common.modules.ModuleInstaller;
import com.dorrevio.android.jasensei.common.modules.InstallTask;
import app.model2.SessionHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.particles.ParticlesMenu;

import java.io.File;

/**
 * Activity that downloads and installs the particles module.
 */
@SuppressWarnings("deprecation")
public class Install extends AppCompatActivity implements OnNavigationListener,
        ActivityCallback, DownloadListener, InstallListener {
    ModuleInfo particlesModule;
    ModuleInstaller installer;
    Button lessonsInstallButton;
    private ProgressBar downloadProgress;
    ProgressBar installProgress;
    LinearLayout downloadingInfo;
    LinearLayout installingInfo;
    private LinearLayout installingOverOk;
    LinearLayout installingOverKo;
    private boolean firstNavigation = true;
    /**
     * While true, back, list navigation and options items only show a "please wait" toast.
     * onInstallComplete clears it whether the install succeeded or not.
     */
    boolean installing = false;

    // Constants used for installation and upgrade system
    private String prefsName = "particles_module_prefs";
    /**
     * These keys and the preferences file name must match what ParticlesMenu reads, or its
     * download button label will not change after an install.
     */
    private String installedKey = "module_installed";
    private int moduleId = 7;
    Class menuClass = ParticlesMenu.class;
    private int layoutId = R.layout.fragment_particles_download;
    private int requiredFreeSpaceUnused = 30;
    /**
     * An empty module directory does not count as a successful install.
     */
    private int minInstalledFileCount = 1;

    /**
     * Starts the download if an internet connection is available.
     */
    static void startDownload(Install install) {
        // Connectivity is checked again at click time, since it can drop after the check in
        // onCreate.
        if (JaSenseiApplication.isNetworkAvailable(install)) {
            install.installer.downloader.start();
        } else {
            JaSenseiApplication.showToast("Internet Connection Unavailable", install);
        }
    }

    /**
     * Shows the premium information dialog.
     */
    static void showPremiumInfo(Install install) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(install);
        dialog.setTitle(R.string.information);
        dialog.setMessage(R.string.alert_display_premium_info);
        dialog.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
        dialog.setPositiveButton(R.string.yes_label, new PremiumInfoAcceptListener(install));
        dialog.show();
    }

    @Override
    public final void onDownloadStarted() {
        downloadProgress.setProgress(0);
        downloadingInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDownloadProgress(int completed, int total) {
        // Float division avoids integer truncation. For example, 512 of 2048 gives 25 rather than
        // 0.
        downloadProgress.setProgress((int) ((float) completed / total * 100));
    }

    @Override
    public final void onDownloadComplete(File downloadedFile) {
        downloadProgress.setProgress(100);
        // This callback only hands the downloaded file to InstallTask.
        new InstallTask(this, particlesModule, downloadedFile).execute();
    }

    @Override
    public final void onInstallStarted() {
        // Progress is not measured. Any progress report shows the bar at half.
        installProgress.setProgress(50);
    }

    @Override
    public final void onInstallComplete() {
        installProgress.setProgress(100);

        // Switch off installation protection
        installing = false;

        // Switch to install button(s) info
        installingInfo.setVisibility(View.GONE);
        // The install button stays hidden after both success and failure. Reaching the screen
        // again is the only way to retry.
        lessonsInstallButton.setVisibility(View.GONE);

        // Check installed files
        ExternalStorageManager storageHelper = new ExternalStorageManager(this);
        File internalFilesDir = new File(storageHelper.getExternalPath(), particlesModule.folderName);
        // Success is judged only by the module directory existing with at least
        // minInstalledFileCount entries. Nothing the install step reports is consulted.
        boolean install_over_ok = (internalFilesDir.exists()
                && internalFilesDir.isDirectory()
                && internalFilesDir.list().length >= minInstalledFileCount);

        // Update current module installed status in app preferences so that
        // the menu changes
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();


        if (install_over_ok) {
            installingOverOk.setVisibility(View.VISIBLE);

            // Update preferences and store to file
            editor.putInt(installedKey, 1);
            // commit writes synchronously, so the flag is on disk before ParticlesMenu next reads
            // it.
            editor.commit();
        } else {
            installingOverKo.setVisibility(View.VISIBLE);

            // Update preferences and store to file
            editor.putInt(installedKey, 0);
            // Writing 0 on failure means a failed reinstall brings the install label back on the
            // menu.
            editor.commit();
        }
    }

    @Override
    public final void onInstallFailed() {
        // Cancelling only stops the downloader. Install work already handed to InstallTask is not
        // touched here.
        installer.downloader.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view looked up below, or the later casts and listener
        // bindings fail.
        setContentView(layoutId);

        // Show the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up the action bar navigation for this screen
        ActionBarHelper.setupNavigation(
                getSupportActionBar(), this, this, 9);

        // Load the module info
        ModuleInfoLoader moduleInfoLoader = new ModuleInfoLoader(this);
        particlesModule = moduleInfoLoader.load(moduleId);

        // Check internet connection, exit if there is none, because user won't be able to download
        // resources anyway
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.warning);
            dialog.setMessage(R.string.module_no_internet_connection);
            dialog.setNeutralButton(R.string.back,
                    new NoConnectionBackListener(this));
            // Not cancelable, so the dialog's button is the only way out.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // If user is not identified, ask to log in
            if (JaSenseiApplication.getDistributionChannel() == 2
                    && !SessionHelper.hasCurrentUser(this)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.warning);
                dialog.setMessage(R.string.module_user_not_identified_show_price);
                dialog.setNeutralButton(R.string.community_main_menu_login_button,
                        new LoginButtonListener(this));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // Check available storage space for installation and exit if there isn't enough
                boolean canInstall = false;
                ExternalStorageManager storageHelper = new ExternalStorageManager(this);
                long availableStorage = storageHelper.getAvailableBytes();
                if (availableStorage >= particlesModule.size) {
                    canInstall = true;
                }

                if (!canInstall) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Dividing twice by 1024 truncates. 52428800 gives 50, and anything under
                    // 1048576 gives 0.
                    int module_size = (int) (particlesModule.size / 1024 / 1024);
                    dialog.setTitle(R.string.warning);
                    dialog.setMessage(getString(R.string.module_not_enough_free_space,
                            module_size));
                    dialog.setNeutralButton(R.string.back, new NoSpaceBackListener(this));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }

        // Initialize installer
        installer = new ModuleInstaller(particlesModule, this);

        // Find and bind event listeners to buttons and layouts
        lessonsInstallButton = (Button) findViewById(R.id.lessons_install_button);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
        installProgress = (ProgressBar) findViewById(R.id.progress_installing);
        downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
        installingInfo = (LinearLayout) findViewById(R.id.installing_info);
        installingOverOk = (LinearLayout) findViewById(R.id.installing_over_ok);
        installingOverKo = (LinearLayout) findViewById(R.id.installing_over_ko);

        // Initialize listeners
        lessonsInstallButton.setOnClickListener(new InstallButtonListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * This method catches key presses, and returns to the main menu if
     * back is pressed. If installation is running, it warns user to wait.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While installing, back is consumed with a toast and the screen stays put.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {

            // Disable back button when installing
            if (installing) {
                Toast.makeText(getApplicationContext(),
                        R.string.module_installation_please_wait,
                        Toast.LENGTH_LONG).show();
            } else {
                // Return to main menu
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(Install.this, MainMenuActivity.class);
                Install.this.startActivity(i);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Handles action bar navigation; the first call, made on launch,
     * is ignored. Disabled if installing.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean result;
        // Prevent on launch
        if (firstNavigation) {
            result = true;
            firstNavigation = false;
        } else {
            // Disable main menu access when installing
            if (installing) {
                Toast.makeText(getApplicationContext(),
                        R.string.module_installation_please_wait,
                        Toast.LENGTH_LONG).show();
                result = true;
            } else {
                result = ActionBarHelper
                        .navigate(itemPosition, this, 1);
            }
        }
        return result;
    }

    /**
     * This method loads the appropriate intent based on actionbar or menu
     * item selected. Disabled if installing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Disable main menu access when installing
        if (installing) {
            Toast.makeText(getApplicationContext(),
                    R.string.module_installation_please_wait,
                    Toast.LENGTH_LONG).show();
        } else {
            result = MenuNavigator.onItemSelected(item, this);
        }
        return result;
    }

    /**
     * Tell the running download task to stop when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // This only clears the task's running flag. The task is expected to check the flag and
        // stop by itself.
        installer.downloader.task.running = false;
        super.onDestroy();
    }

}
