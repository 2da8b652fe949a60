/*
 * Runs the download-then-install flow for module 0 from a single screen. onCreate loads the
 * module's info and shows a blocking dialog when there is no network, when distribution channel 2
 * has no logged-in user, or when free external space is below the module size. It then builds the
 * ModuleInstaller and binds the views. The activity implements DownloadListener and
 * InstallListener: download callbacks move the first progress bar, and onDownloadComplete starts
 * an InstallTask whose callbacks move the second. onInstallComplete counts the files in the module
 * folder and stores 1 or 0 under the installed key, and the installing flag blocks back and menu
 * navigation while it is true.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.installation.activities;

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
import app.storage.ExternalStorageManager;
import app.model2.SessionHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.DorbenoMenu;

import java.io.File;

/**
 * Install screen for the phrases module. On entry it checks the connection, login and free
 * space, then shows download and install progress and stores the outcome in the module's
 * preferences.
 */
public class Install extends AppCompatActivity implements ActionBar.OnNavigationListener, ActivityCallback, DownloadListener, InstallListener {

	/**
	 * Consumed once by onNavigationItemSelected; every later call is treated as a real user
	 * choice.
	 */
	private boolean skipFirstNavigation = true;

	/**
	 * Key and preference file that onInstallComplete writes 1 or 0 to; anything reading the
	 * installed state must use the same two strings.
	 */
	private String installedKey = "module_installed";
	private String prefsName = "dorbeno_module_prefs";
	Class menuActivity = DorbenoMenu.class;
	private int layoutRes = R.layout.fragment_dorbeno_download;
	/**
	 * Loaded in onCreate from moduleId; supplies size for the free-space check and folderName for
	 * the post-install check.
	 */
	ModuleInfo moduleInfo;

	/**
	 * Created in onCreate on every path, even when a warning dialog is shown, so onDestroy and
	 * startDownloadIfConnected can dereference it.
	 */
	ModuleInstaller installer;
	
	/**
	 * While true, back, list navigation and menu items show a wait toast instead of leaving;
	 * onInstallComplete sets it back to false.
	 */
	boolean installing = false;
	
	//Views
    Button installButton;
    ProgressBar installProgress;
    LinearLayout downloadingInfo;
    LinearLayout installingInfo;
    LinearLayout installedKoInfo;
    private int minSize = 800;
    /**
     * Minimum number of entries the module folder must hold after install to count as installed; a
     * folder with 799 entries is reported as a failure.
     */
    private int expectedFileCount = 800;
    private LinearLayout installedOkInfo;
    private ProgressBar downloadProgress;
    /**
     * Passed to ModuleInfoLoader.load to pick this module's info.
     */
    private int moduleId = 0;

	//Starts the download when a connection is available
	static void startDownloadIfConnected(Install install) {
		// Checks the network at call time, since the connection may have dropped after the
		// onCreate check; without a connection only a toast is shown and nothing starts.
		if (JaSenseiApplication.isNetworkAvailable(install)) {
			install.installer.downloader.start();
		} else {
			JaSenseiApplication.showToast("Internet Connection Unavailable", install);
		}
	}

	/**
	 * Unlike the onCreate warnings, this dialog is left cancelable; its two buttons are handled by
	 * PremiumInfoCloseListener and PremiumInfoAcceptListener.
	 */
	static void showPremiumInfoDialog(Install install) {
		AlertDialog.Builder builder = new AlertDialog.Builder(install);
		builder.setTitle(R.string.information);
		builder.setMessage(R.string.alert_display_premium_info);
		builder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
		builder.setPositiveButton(R.string.yes_label, new PremiumInfoAcceptListener(install));
		builder.show();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //for "up" (back button)

        //Setup
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 4);
        
        //Get module info
        moduleInfo = new ModuleInfoLoader(this).load(moduleId);

        // Only the first failing check shows its dialog: no network, then a missing login on
        // channel 2, then free space; each dialog is non-cancelable, so the user must press its
        // button to dismiss it.
        if (!JaSenseiApplication.isNetworkAvailable(Install.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Install.this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.module_no_internet_connection);
			builder.setNeutralButton(R.string.back, new BackListener(this));
			builder.setCancelable(false);
			AlertDialog alert = builder.show();
		} else if (JaSenseiApplication.getDistributionChannel() == 2 && !SessionHelper.hasCurrentUser(Install.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Install.this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.module_user_not_identified_show_price);
			builder.setNeutralButton(R.string.community_main_menu_login_button, new LoginListener(this));
			builder.setCancelable(false);
			AlertDialog alert = builder.show();
		} else {
	        //Check if enough free space for install
	        ExternalStorageManager storage = new ExternalStorageManager(Install.this);
			// Compares free external bytes with the module size; equal counts as enough.
			boolean freeSpaceOK = storage.getAvailableBytes() >= moduleInfo.size;
			if(!freeSpaceOK){
				AlertDialog.Builder builder = new AlertDialog.Builder(Install.this);
				// Converts bytes to whole mebibytes for the message, truncating: 52,428,800 bytes
				// gives 50, and 52,000,000 gives 49.
				int i = (int) (moduleInfo.size / 1048576);
				builder.setTitle(R.string.warning);
				builder.setMessage(getString(R.string.module_not_enough_free_space, i));
				builder.setNeutralButton(R.string.back, new NotEnoughSpaceListener(this));
				builder.setCancelable(false);
				AlertDialog alert = builder.show();
			}	
		}
		
        //Install
        installer = new ModuleInstaller(moduleInfo, this);
        
        //Views
        installButton = (Button) findViewById(R.id.dorbeno_install_button);
		downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
	    installProgress = (ProgressBar) findViewById(R.id.progress_installing);
	    downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
	    installingInfo = (LinearLayout) findViewById(R.id.installing_info);
	    installedOkInfo = (LinearLayout) findViewById(R.id.installing_over_ok);
	    installedKoInfo = (LinearLayout) findViewById(R.id.installing_over_ko);
        
        // The dialogs above do not stop onCreate, so the views and the click listener are set up
        // behind them in every case.
        installButton.setOnClickListener(new InstallClickListener(this));
    }

	@Override
	protected void onDestroy() {
		// Sets the running flag of the downloader's task to false before the activity is torn
		// down; relies on installer having been built in onCreate.
		installer.downloader.task.running = false;
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Back key returns to the main menu unless an installation is running
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as handled here, so the system does not also run its own
		// back behaviour.
		boolean r = true;
		
		// Only the first event of a back press is handled; auto-repeat events from a held key fall
		// through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(installing) {
				Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
			} else {
				//Go back to "Main Menu"
				Intent i = new Intent();
				// With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and
				// the screens above it, this one included, are finished.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(this, MainMenuActivity.class);
				startActivity(i);
			}
	    } else {
			r = super.onKeyDown(keyCode, event);
	    }
	    return r;
	}

    //The first call happens when the navigation list is set up and is ignored
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean r = true;
		
		if(skipFirstNavigation) {
			skipFirstNavigation = false;
		} else {
			// While installing, r stays true, so the selection counts as handled and only the
			// toast is shown.
			if(installing) {
				Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
			} else {
				r = ActionBarHelper.navigate(itemPosition, this, 1);
			}
		}
		
        return r;
	}

	//A click on an ActionBar item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r;
		
		// While installing, every menu item is consumed with a toast, so MenuNavigator never sees
		// it.
		if(installing) {
			r = true;
			Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
		} else {
			r = MenuNavigator.onItemSelected(item, this);
		}
		
		return r;
	}

	//////////////////////
	//DOWNLOADING TASK
	@Override
	public final void onDownloadStarted() {
		// Resets the bar before showing the downloading section so that no value from an earlier
		// attempt is visible.
		downloadProgress.setProgress(0);
		downloadingInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDownloadProgress(int downloaded, int total) {
        // Casting to float avoids integer division: 512 of 2048 gives 0.25 * 100 = 25, where int
        // division would stay at 0 until the end.
        downloadProgress.setProgress((int)(((float)downloaded / total)*100));
	}

	@Override
	public final void onDownloadComplete(File downloaded) {
        downloadProgress.setProgress(100);
		// Installing starts only from here, after the download has finished, with the downloaded
		// file handed to a new InstallTask.
		new InstallTask(this, moduleInfo, downloaded).execute();
	}
	////////////////////////////////////////////////////////
	//INSTALL TASK
	@Override
	public final void onInstallStarted() {
        // The install step reports no finer progress, so the bar jumps to a fixed midpoint when it
        // starts.
        installProgress.setProgress(50);
	}

	@Override
	public final void onInstallComplete() {
		installProgress.setProgress(100);
		// Clearing the flag here re-enables back and menu navigation whatever the outcome.
		installing = false;
		installingInfo.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);
		
        //Check if it's installed
		ExternalStorageManager storage = new ExternalStorageManager(Install.this);
		File moduleDir = new File(storage.getExternalPath(), moduleInfo.folderName);
		boolean dirExists = false;
		// The install counts as good only if the module folder exists under the external path, is
		// a directory and holds at least expectedFileCount entries.
		if (moduleDir.exists()) {
			if(moduleDir.isDirectory()){
				int fileCount = moduleDir.list().length;
				if(fileCount >= expectedFileCount){
					dirExists = true;
				}
			}
		}

		// Writes 1 for a verified install and 0 otherwise, overwriting any earlier value, so a
		// failed reinstall marks the module as not installed.
		SharedPreferences ps = getApplicationContext().getSharedPreferences(this.prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = ps.edit();
        if(dirExists){
			installedOkInfo.setVisibility(View.VISIBLE);
			editor.putInt(installedKey,1);
			// commit writes synchronously, so the flag is stored before this method returns.
			editor.commit();
        }
        else {
			installedKoInfo.setVisibility(View.VISIBLE);
			editor.putInt(installedKey,0);
			editor.commit();
        }
	}
	
    //////////////////////////////////////
    //Stops the download; onInstallComplete, which follows, shows and stores the result
    @Override
	public final void onInstallFailed() {
		this.installer.downloader.cancel();
	}

}
