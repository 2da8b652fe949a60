package com.dorrevio.android.jasensei.modules.vocabulary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.loader.ActivityModulesLoader;
import app.database.DatabaseHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/**
 * Vocabulary module main menu activity
 */
public class VocabularyMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {
	// Vocabulary database
	private DatabaseHelper vocabularyDatabase; 
	
	// Word list database
	private DatabaseHelper wordListDatabase; 
	
	// Widgets
	private Button learningButton;
	private Button testButton;
	private Button downloadButton;
	private Button manageListsButton;
	
	// Skip the first action bar navigation event
	private boolean skipNextNavigation = true;

	// Create the activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both databases opened below stay open for the activity's lifetime, and onDestroy closes
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_vocabulary_main_menu);
		// Set back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Set up action bar navigation
		ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 3);
		
		vocabularyDatabase = DatabaseHelper.getInstance(this);
		vocabularyDatabase.openDatabase2();
		
		wordListDatabase = DatabaseHelper.getInstance(this);
		wordListDatabase.openDatabase2();
		
		// Find widgets
		learningButton = (Button)findViewById(R.id.ButtonLearning);
		testButton = (Button)findViewById(R.id.ButtonTest);
		downloadButton = (Button)findViewById(R.id.ButtonDownload);
		manageListsButton = (Button)findViewById(R.id.ButtonManageLists);
		
		// Check for module download/installation status
		SharedPreferences prefs = getSharedPreferences(
				"vocabulary_module_prefs", MODE_PRIVATE);
		// Default 0 means not installed when the key was never written. Install writes 1 on
		// success and 0 on failure, under this same file and key.
		int moduleInstalled = prefs.getInt("module_installed", 0);
		// Change install button if module is already installed
		if (moduleInstalled == 1) {
			downloadButton.setText(getResources().getString(R.string.button_reinstall));
		}
		
		// Run the module loader
		ActivityModulesLoader amhl  = new ActivityModulesLoader();
		// Runs only after both databases are open, since the loader receives them.
		amhl.load(this, vocabularyDatabase, wordListDatabase);
		
		// Menu buttons listeners
		
		// Learning button
		learningButton.setOnClickListener(new LearningButtonListener(this));
		
		// Test button
		testButton.setOnClickListener(new TestButtonListener(this));
		
		// Download button
		downloadButton.setOnClickListener(new DownloadButtonListener(this));
		
		// Manage word lists button
		manageListsButton.setOnClickListener(new ManageListsButtonListener(this));	
	}
	
	// Create the action bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	// Destroy the activity
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Close the databases
		wordListDatabase.closeDatabase2();
		// Closes the underlying handles opened in onCreate. Neither helper may be used after this.
		vocabularyDatabase.closeDatabase2();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean l_nResult = false;
		// Back should always go to home screen
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent home = new Intent();
			// CLEAR_TOP finishes any activities stacked above an existing main menu instead of
			// adding a second one. A held key (repeat count above 0) goes to the superclass.
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.setClass(this, MainMenuActivity.class);
			startActivity(home);
			l_nResult = true;
		} else {
			l_nResult = super.onKeyDown(keyCode, event);
		}
		return l_nResult;
	}
	
	// Upon action bar navigation
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Skip automatic first navigation
		boolean l_nResult = false;
		// One-shot flag. Only the first callback, fired while navigation is being set up, is
		// swallowed and reported as handled. Every later selection navigates.
		if (skipNextNavigation) {
			skipNextNavigation = false;
			l_nResult = true;
		} else {
			l_nResult = ActionBarHelper.navigate(itemPosition, this, 1);
		}
		return l_nResult;
	}

	// Upon action bar menu item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuNavigator.onItemSelected(item, this);
	}
}
