/*
 * Hosts the dialogues list screen. It sets up the toolbar, opens a DialogueDao for the activity's
 * lifetime, and shows a background image only while the activity is visible. Back first closes the
 * list fragment's selection area if it is open, and otherwise goes to the main menu.
 */
package com.dorrevio.android.jasensei.modules.dialogues.list.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import app.base.BaseActivity;
import app.menu.MenuNavigator;
import app.database.DialogueDao;

/**
 * @description Activity for the dialogues list
 */
public class DialoguesList extends BaseActivity {

	//VARIABLES
	//list data source
	public DialogueDao listPresenter;
	//cursor for fetched data
	public Cursor cursor;


	//METHODS TO OVERRIDE
	//this method leads to the main menu
	private void navigateToMainMenu() {
		Intent intent = new Intent();
		// If the main menu is already in the task, the activities above it, this one included, are
		// closed rather than a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainMenuActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {

		DialoguesListContainerFragment fragment = (DialoguesListContainerFragment) getSupportFragmentManager().findFragmentById(R.id.dialogues_list_container_fragment);
		// An open selection area takes priority over leaving the screen.
		if(fragment != null && fragment.isSelectionAreaVisible()) {
			fragment.exitListeningSetup();
		} else {
			navigateToMainMenu();
		}
	}

	//LIFECYCLE METHODS
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dialogues_list);

		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar here only because setSupportActionBar was called
		// just before.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.module_name_reading);

		//init datasource
		listPresenter = new DialogueDao(this);
		//open data source on create
		listPresenter.open();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.situations_list_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_favorites:
				// The favorites item is consumed with no action, so it never reaches
				// MenuNavigator.
				return true;
			default:
				return MenuNavigator.onItemSelected(item, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportFragmentManager();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(listPresenter != null) {
			listPresenter.resetDatabase();
		}
		// instanceof also rules out null, so close runs only on a cursor that was actually
		// assigned.
		if(cursor instanceof Cursor) {
			cursor.close();
			cursor = null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Paired with the release in onStop, so the image is held only while the activity is
		// visible.
		JaSenseiApplication.setBackgroundImage(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		JaSenseiApplication.releaseBackgroundImage(this);
	}
}
