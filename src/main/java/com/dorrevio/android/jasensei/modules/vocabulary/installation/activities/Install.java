package com.dorrevio.android.jasensei.modules.vocabulary.installation.activities;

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
import com.dorrevio.android.jasensei.modules.vocabulary.VocabularyMenu;

import java.io.File;

/**
 * This is the activity responsible for the module installation process
 */
public class Install extends AppCompatActivity implements ActionBar.OnNavigationListener, ActivityCallback, DownloadListener, InstallListener {
	// Skip the first action bar navigation event
	private boolean skipNextNavigation = true;
	
	// If true, prevents navigation in all its forms
	boolean installing = false;
	
	// Module file count
	private int expectedFileCount = 1300;
	
	// Minimum number of files for a successful installation
	private int requiredFileCount = 1300;
	
	// Module info
	ModuleInfo moduleInfo;
	/**
	 * Id passed to ModuleInfoLoader. The resulting moduleInfo drives the space check, the folder
	 * name and the installer.
	 */
	private int moduleId = 1; 
	
	// Installer
	ModuleInstaller installer;
	
	// Module menu activity
	Class vocabularyMenuClass = VocabularyMenu.class;

	// Layout
	private int layoutId = R.layout.fragment_vocabulary_download;
	
	// Preferences
	private String preferencesName = "vocabulary_module_prefs";
	private String installedKey = "module_installed";
	
	// Widgets
	ProgressBar installProgress;
	private ProgressBar downloadProgress;
	Button installButton;
	LinearLayout downloadingInfo;
	LinearLayout installingInfo;
	private LinearLayout installingOverOk;
	LinearLayout installingOverKo;
	
	// Start the module download if an internet connection is available
	static void startDownload(Install install) {
		if (JaSenseiApplication.isNetworkAvailable(install)) {
			// Connectivity is checked again at click time, since it may have dropped after
			// onCreate.
			install.installer.downloader.start();
		} else {
			JaSenseiApplication.showToast((CharSequence) "Internet Connection Unavailable", (Context) install);
		}
	}
	
	// Show the premium information dialog
	static void showPremiumInfo(Install install) {
		AlertDialog.Builder builder = new AlertDialog.Builder(install);
		builder.setTitle(R.string.information);
		builder.setMessage(R.string.alert_display_premium_info);
		builder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
		builder.setPositiveButton(R.string.yes_label, new PremiumInfoConfirmListener(install));
		builder.show();
	}
	
	// Create the activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 3);
		
		// Grab module information
		ModuleInfoLoader moduleInfoLoader = new ModuleInfoLoader(this);
		moduleInfo = moduleInfoLoader.load(moduleId);
		
		// Check conditions for install
		// Internet connection
		if (!JaSenseiApplication.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.module_no_internet_connection);
			builder.setNeutralButton(R.string.back, new NoInternetDialogListener(this));
			builder.setCancelable(false);
			builder.show();		
		// Maybe user not identified
		} else if ((JaSenseiApplication.getDistributionChannel() == 2) && (!SessionHelper.hasCurrentUser(this))) {	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.module_user_not_identified_show_price);
			builder.setNeutralButton(R.string.community_main_menu_login_button, new LoginDialogListener(this));
			builder.setCancelable(false);
			builder.show();	
		// Free space
		} else {
			ExternalStorageManager freeSpaceStorage = new ExternalStorageManager(this);
			long moduleSize = moduleInfo.size;
			// Available space exactly equal to the module size counts as enough.
			if (!(freeSpaceStorage.getAvailableBytes() < moduleSize)) {
				// Enough free space
			} else {
				// Not enough free space
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Integer division by 1 MiB rounds down: 52,428,800 bytes gives 50, and anything
				// under 1 MiB gives 0. The value is the full module size, not the shortfall.
				int missingMb = (int)(moduleSize/(1024*1024));
				builder.setTitle(R.string.warning);
				builder.setMessage(getString(R.string.module_not_enough_free_space, missingMb));
				builder.setNeutralButton(R.string.back, new NoSpaceDialogListener(this));
				builder.setCancelable(false);
				builder.show();
			}
		}
		
		// Create the module installer
		installer = new ModuleInstaller(moduleInfo, this);
		
		// Grab the rest of the widgets
		installButton = (Button)findViewById(R.id.vocabulary_install_button);
		downloadProgress = (ProgressBar)findViewById(R.id.progress_downloading);
		installProgress = (ProgressBar)findViewById(R.id.progress_installing);
		downloadingInfo = (LinearLayout)findViewById(R.id.downloading_info);
		installingInfo = (LinearLayout)findViewById(R.id.installing_info);
		installingOverOk = (LinearLayout)findViewById(R.id.installing_over_ok);
		installingOverKo = (LinearLayout)findViewById(R.id.installing_over_ko);
		
		// Button listener
		installButton.setOnClickListener(new InstallButtonListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Stop the running download
		installer.downloader.task.running = false;
		super.onDestroy();
	}

	// Hardware button back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so a back press during installation is consumed rather than passed on.
		boolean l_nResult = true;
		// Back should always go to home screen
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(installing) {
				// Don't send back during installation, and warn user...
				Toast toast = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
                toast.show();
			} else {
				// ... but handle back press in other situations
				Intent home = new Intent();
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.setClass(this, MainMenuActivity.class);
				startActivity(home);
				l_nResult = true;
			}
		} else {
			l_nResult = super.onKeyDown(keyCode, event);
		}
		return l_nResult;
	}
	
	// Upon action bar navigation
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// During installation the event is consumed (true) and only a toast is shown.
		boolean l_nResult = true;
		// Skip automatic first navigation
		if (skipNextNavigation) {
			skipNextNavigation = false;
			l_nResult = true;
		} else if(installing) {
			// Don't send back during installation, and warn user...
			Toast toast = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
            toast.show();
		} else {
			// ... but handle navigation in other situations
			l_nResult = ActionBarHelper.navigate(itemPosition, this, 1);
		}
		return l_nResult;
	}

	// Upon action bar menu item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// During installation the menu item is consumed (true) and only a toast is shown.
		boolean l_nResult = true;
		if(installing) {
			// Don't send back during installation, and warn user...
			Toast toast = Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG);
            toast.show();
		} else {
			// ... but handle menu item selection in other situations
			l_nResult = MenuNavigator.onItemSelected(item, this);
		}
		return l_nResult;
	}

	@Override
	public final void onDownloadStarted() {
		downloadProgress.setProgress(0);
		downloadingInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDownloadProgress(int currentSize, int totalSize) {
		float currentSizeF = (float) currentSize;
	    float totalSizeF = (float) totalSize;
	    // Float division keeps the fraction: 750 of 3000 gives 25. A totalSize of 0 yields NaN or
	    // Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
	    int percentProgress = (int) ((currentSizeF / totalSizeF) * 100);
		downloadProgress.setProgress(percentProgress);
	}

	@Override
	public final void onDownloadComplete(File zipFile) {
		// Forced to 100, since the last progress value may have rounded down.
		downloadProgress.setProgress(100);
		// Installation starts only once the download has finished, using the downloaded zip.
		new InstallTask(this, moduleInfo, zipFile).execute();
	}

	@Override
	public final void onInstallStarted() {
		// Install progress has no real measure, so a fixed midpoint is shown.
		installProgress.setProgress(50);
	}

	@Override
	public final void onInstallComplete() {
		installProgress.setProgress(100);
		// Installation end, UI updating
		installing = false;
		installingInfo.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);
		// Installation check: the module folder must hold enough files
		ExternalStorageManager storageHelper = new ExternalStorageManager(this);
		File moduleFolder = new File(storageHelper.getExternalPath(), moduleInfo.folderName);
		boolean moduleInstalled = false;
		if (moduleFolder.exists() && moduleFolder.isDirectory()) {
			// Counts direct entries only, not files inside subfolders. Fewer than
			// requiredFileCount (1300) entries marks the install as failed.
			String[] directoryTree = moduleFolder.list();
			if (directoryTree.length >= requiredFileCount) {
				moduleInstalled = true;
			}
		}
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(preferencesName, MODE_PRIVATE).edit();
		// Installation successful
		if (moduleInstalled) {
			installingOverOk.setVisibility(View.VISIBLE);
			// VocabularyMenu reads this to show the reinstall label. The failure branch writes 0,
			// so a failed reinstall resets it.
			editor.putInt(installedKey, 1);
			editor.commit();
			// Enable the vocabulary main menu help
			SharedPreferences.Editor help_editor = getSharedPreferences("help", MODE_PRIVATE).edit();
			help_editor.putInt("help_main_menu_vocabulary", 1);
			help_editor.commit();
			// Enable drawing answering mode
			SharedPreferences.Editor prefs = getSharedPreferences("vocabulary_module_prefs", MODE_PRIVATE).edit();
			prefs.putInt("drawing_answering_mode", 1);
			prefs.commit();
		// Installation failed
		} else {
			installingOverKo.setVisibility(View.VISIBLE);
			editor.putInt(installedKey, 0);
			editor.commit();
			// Disable drawing answering mode
			SharedPreferences.Editor prefs = getSharedPreferences("vocabulary_module_prefs", MODE_PRIVATE).edit();
			prefs.putInt("drawing_answering_mode", 0);
			prefs.commit();
		}
	}
	
	@Override
	public final void onInstallFailed() {
		installer.downloader.cancel();
	}
}
