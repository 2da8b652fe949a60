/*
 * Menu screen for the numbers module. It wires four buttons to their listeners, changes the
 * download button's label when the module is recorded as installed, and routes the back key,
 * action-bar list navigation and the options menu. The install flag it reads is the one Install
 * writes to the same preferences file after it checks the installed folder.
 */
package com.dorrevio.android.jasensei.modules.numbers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar.OnNavigationListener;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

public class NumbersMenu extends AppCompatActivity implements OnNavigationListener  {
	/** Downloader **/
	private Button downloadButton;
	/** Navigation **/
	private boolean ignoreNavigation = true;
	private Button learningButton, testButton, mainMenuButton;
	/** Action Bar **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/** Navigation**/	
	final void returnToMainMenu() {
		Intent intent = new Intent();
		// CLEAR_TOP means that if a main menu is already in the task, the activities above it,
		// this one included, are finished instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainMenuActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_numbers_main_menu);
		/** ActionBar **/
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 7);
		/** Buttons **/
		learningButton = (Button) findViewById(R.id.ButtonLearning);
		testButton = (Button) findViewById(R.id.ButtonTest);
		downloadButton = (Button) findViewById(R.id.ButtonDownload);
		mainMenuButton = (Button) findViewById(R.id.ButtonMainMenu);
		/** Button texts **/
		SharedPreferences prefs = getSharedPreferences("numbers_module_prefs", MODE_PRIVATE);
		// Defaults to 0 when the key is absent, so a module that was never installed keeps the
		// layout's label; only the value 1 switches to the reinstall text.
		int installed = prefs.getInt("module_installed", 0);
		if (installed == 1)
			downloadButton.setText(getResources().getString(R.string.button_reinstall));
		/** Listeners **/
		learningButton.setOnClickListener(new LearningButtonListener(this));
		testButton.setOnClickListener(new TestButtonListener(this));
		downloadButton.setOnClickListener(new DownloadButtonListener(this));
		mainMenuButton.setOnClickListener(new MainMenuButtonListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled here; auto-repeats from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			returnToMainMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The first callback is swallowed and clears the flag, so only later selections reach
		// ActionBarHelper.navigate.
		if (ignoreNavigation) {
			ignoreNavigation = false;
			return true;
		}
		return ActionBarHelper.navigate(itemPosition, this, 1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuNavigator.onItemSelected(item, this);
	}
}
