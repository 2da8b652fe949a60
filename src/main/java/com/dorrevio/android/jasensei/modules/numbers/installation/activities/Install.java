/*
 * Downloads and installs the numbers module and tracks progress on screen. onCreate loads the
 * module description and runs network, account and free-space checks that raise a non-cancelable
 * dialog on failure. It then builds a ModuleInstaller and wires the install button; the installer
 * reports back through the DownloadListener and InstallListener callbacks here. A finished
 * download hands the zip to an InstallTask, and onInstallComplete checks the installed folder and
 * stores 1 or 0 under the key NumbersMenu reads. While the installing flag is true, navigation,
 * options and back are refused with a toast.
 */
package com.dorrevio.android.jasensei.modules.numbers.installation.activities;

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
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.numbers.NumbersMenu;

import java.io.File;

public class Install extends AppCompatActivity implements OnNavigationListener, ActivityCallback,
		DownloadListener, InstallListener {
	ModuleInfo moduleInfo;
	ModuleInstaller installer;
	/** User preferences **/
	private boolean ignoreNavigation = true;
	/** Views **/
	Button installButton;
	private ProgressBar downloadProgress;
	ProgressBar installProgress;
	LinearLayout downloadingInfo, installingInfo;
	private LinearLayout installOkLayout;
	LinearLayout installKoLayout;
	/** Installer **/
	boolean installing = false;
	/**
	 * moduleType selects the description that ModuleInfoLoader returns; minFileCount is how many
	 * entries onInstallComplete requires in the installed folder.
	 */
	private int requiredSize = 450, minFileCount = 450, moduleType = 2;
	Class returnActivity = NumbersMenu.class;
	private int layoutId = R.layout.fragment_numbers_download;
	private String prefsName = "numbers_module_prefs",
			installedKey = "module_installed";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		/** ActionBar **/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 7);
		moduleInfo = new ModuleInfoLoader(this).load(moduleType);
		/** Check Internet connection **/
		if (! JaSenseiApplication.isNetworkAvailable(this)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.warning);
			alertDialogBuilder.setMessage(R.string.module_no_internet_connection);
			alertDialogBuilder.setNeutralButton(R.string.back, new NoConnectionBackListener(this));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();
		} else {
			/** Pro check **/
			int ACTIVITY_FLAVOR = JaSenseiApplication.getDistributionChannel();
			// Distribution channel 2 requires a signed-in user before going on; other channels
			// skip this check.
			if (ACTIVITY_FLAVOR == 2 && !SessionHelper.hasCurrentUser(this)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.warning);
				alertDialogBuilder.setMessage(R.string.module_user_not_identified_show_price);
				alertDialogBuilder.setNeutralButton(R.string.community_main_menu_login_button,
						new LoginListener( this));
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.show();
			} else {
				/** Check free space **/
				ExternalStorageManager freeSpaceStorage = new ExternalStorageManager(this);
				if (freeSpaceStorage.getAvailableBytes() < moduleInfo.size) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					// Integer division truncates to whole megabytes: a size of 471859200 bytes
					// gives 450, and anything under 1048576 bytes shows 0.
					int size_mb = (int) (moduleInfo.size / (1024*1024));
					alertDialogBuilder.setTitle(R.string.warning);
					alertDialogBuilder.setMessage(
							getString(R.string.module_not_enough_free_space, size_mb));
					alertDialogBuilder.setNeutralButton(R.string.back, new NoSpaceBackListener(this));
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.show();
				}
			}
		}
		/** Module installer **/
		installer = new ModuleInstaller(moduleInfo, this);
		/** Views **/
		installButton = (Button) findViewById(R.id.numbers_install_button);
		downloadProgress = (ProgressBar) findViewById(R.id.progress_downloading);
		installProgress = (ProgressBar) findViewById(R.id.progress_installing);
		downloadingInfo = (LinearLayout) findViewById(R.id.downloading_info);
		installingInfo = (LinearLayout) findViewById(R.id.installing_info);
		installOkLayout = (LinearLayout) findViewById(R.id.installing_over_ok);
		installKoLayout = (LinearLayout) findViewById(R.id.installing_over_ko);
		/** Listener for install button **/
		installButton.setOnClickListener(new InstallButtonListener(this));
	}
	
	/** Starts the download if a connection is available **/
	static void startDownload(Install install) {
		// Connectivity is checked again at click time, because it may have dropped after the check
		// in onCreate.
		if (JaSenseiApplication.isNetworkAvailable(install)) {
			install.installer.downloader.start();
		} else {
			JaSenseiApplication.showToast("Internet Connection Unavailable", install);
		}
	}
	
	/** Premium information dialog **/
	static void showPremiumInfo(Install install) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(install);
		alertDialogBuilder.setTitle(R.string.information);
		alertDialogBuilder.setMessage(R.string.alert_display_premium_info);
		alertDialogBuilder.setNegativeButton(R.string.button_close, new PremiumInfoCloseListener(install));
		alertDialogBuilder.setPositiveButton(R.string.yes_label, new PremiumInfoConfirmListener(install));
		alertDialogBuilder.show();
	}
	
	/** Action Bar **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/** Navigation **/
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (ignoreNavigation) {
			ignoreNavigation = false;
			return true;
		} else if (installing) {
			Toast.makeText(getApplicationContext(),
					R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
			return true;
		}
		return ActionBarHelper.navigate(itemPosition, this, 1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While installing is true, every options item is refused with a toast and reported as
		// handled.
		if (installing) {
			Toast.makeText(getApplicationContext(),
					R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
			return true;
		}
		return MenuNavigator.onItemSelected(item, this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is always consumed: during installation it only shows a toast, and
		// otherwise it returns to the main menu with CLEAR_TOP.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (installing) {
				Toast.makeText(getApplicationContext(),
						R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, MainMenuActivity.class);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// installer is created unconditionally in onCreate, so it is set here; the task's running
		// flag is cleared before teardown.
		installer.downloader.task.running = false;
		super.onDestroy();
	}
	
	/**
	 * A failed install only cancels the downloader; the result layouts are shown only from
	 * onInstallComplete.
	 */
	@Override
	public final void onInstallFailed() {
		installer.downloader.cancel();
	}
	
	@Override
	public final void onDownloadStarted() {
		downloadProgress.setProgress(0);
		downloadingInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDownloadProgress(int downloaded, int total) {
		// Float division keeps the fraction: 3 of 4 gives 0.75 * 100 = 75, where int division
		// would give 0. A total of 0 gives NaN for 0/0, which casts to 0, or Infinity, which casts
		// to Integer.MAX_VALUE.
		downloadProgress.setProgress((int) ((float) downloaded / (float) total * 100));
	}

	@Override
	public final void onDownloadComplete(File zipFile) {
		downloadProgress.setProgress(100);
		// Starts the install step. The module description and the zip are passed to the
		// constructor, and execute gets an empty array.
		new InstallTask(this, moduleInfo, zipFile).execute(new ModuleInfo[0]);
	}

	@Override
	public final void onInstallStarted() {
		// Install progress jumps to a fixed 50 at start and to 100 at completion, with no steps
		// between.
		installProgress.setProgress(50);
	}
	
	@Override
	public final void onInstallComplete() {
		installProgress.setProgress(100);
		installing = false;
		installingInfo.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);
		ExternalStorageManager storageHelper = new ExternalStorageManager(this);
		File installDirectory = new File(storageHelper.getExternalPath(), moduleInfo.folderName);
		// Success means the module folder exists under the external path, is a directory and lists
		// at least minFileCount direct entries; 449 entries counts as a failure and stores 0.
		boolean installSuccess =installDirectory.exists()
				&& installDirectory.isDirectory() && installDirectory.list().length >= minFileCount;
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes the flag to disk before returning, in both branches.
		if (installSuccess) {
			installOkLayout.setVisibility(View.VISIBLE);
			editor.putInt(installedKey, 1);
			editor.commit();
		} else {
			installKoLayout.setVisibility(View.VISIBLE);
			editor.putInt(installedKey, 0);
			editor.commit();
		}
	}
}
