/*
 * Shows the kanji quiz result screen with the module's toolbar and main menu. On creation it
 * copies any forced dynamic kanji list carried by the launching intent into Setup's static fields.
 * The back key returns to Setup with that list attached again, while the toolbar home button
 * clears the list before MenuNavigator handles the item. The background image is set in onStart
 * and released in onStop.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

public class Result extends BaseActivity {
	//layout
	public View appBarLayout;
	public View backgroundMenuSecondary;
	public Toolbar toolbar;
	public View quizResultFragment;

	//state
	public boolean active = true;

	private void bindViews(View root) {
		appBarLayout = root.findViewById(R.id.appbarlayout);
		backgroundMenuSecondary = root.findViewById(R.id.background_menu_secondary);
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		quizResultFragment = root.findViewById(R.id.kanji_quiz_result_fragment);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing Setup in the task forward and finishes the
	 * activities above it. Because the ids travel as extras, Setup's onCreate can restore them
	 * with readForcedDynamicKanji; when the forced list is empty, nothing is attached.
	 */
	private void returnToSetup() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, Setup.class);
		Setup.attachForcedDynamicKanji(intent);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the intent has no ids extra, the static forced list keeps whatever it already held.
		Setup.readForcedDynamicKanji(getIntent());
		setContentView(R.layout.activity_kanji_quiz_result);
		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
		bindViews(findViewById(android.R.id.content));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.module_name_kanji);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero limits this to the first press, so auto-repeated key events fall
		// through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			returnToSetup();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Only the home item clears the forced list and the selected lists, so going up leaves
			// that list behind, while the back key keeps it.
			Setup.clearForcedDynamicKanji();
		}
		return MenuNavigator.onItemSelected(item, this);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		JaSenseiApplication.setBackgroundImage(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		JaSenseiApplication.releaseBackgroundImage(this);
	}
	
}
