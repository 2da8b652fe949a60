/*
 * Runs the kanji quiz setup screen. It hosts a setup fragment and, when the inflated layout
 * contains a stats container, a stats fragment beside it. Static fields hold a forced dynamic
 * kanji list (ids plus title) that Setup and Result share in the process and pass between each
 * other as intent extras through attachForcedDynamicKanji and readForcedDynamicKanji. The setup
 * fragment's listener callbacks update the stats pane only in two-pane mode. The back key either
 * goes to the main menu or, when a forced list exists, clears it and just finishes.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.quiz.fragments.KanjiQuizSetupFragment;
import com.dorrevio.android.jasensei.modules.kanji.quiz.fragments.KanjiQuizStatsFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.kanji.settings.KanjiSettings;
import app.menu.MenuNavigator;

public class Setup extends BaseActivity implements KanjiQuizSetupFragment.KanjiQuizSetupListener {
	/**
	 * Static, so it lives across activity instances; it is filled from integer array list extras,
	 * and an empty list means no forced list.
	 */
	public static ArrayList forcedDynamicKanjiIds = new ArrayList();
	public static String forcedDynamicKanjiTitle = "";

	/**
	 * Besides resetting ids and title, this also empties the selected lists in KanjiSettings.
	 */
	public static void clearForcedDynamicKanji() {
		forcedDynamicKanjiIds = new ArrayList();
		forcedDynamicKanjiTitle = "";
		KanjiSettings.setSelectedLists(new ArrayList());
	}

	/**
	 * True only when the list is non-null and holds at least one id.
	 */
	public static boolean hasForcedDynamicKanji() {
		return forcedDynamicKanjiIds != null && !forcedDynamicKanjiIds.isEmpty();
	}

	/**
	 * The intent gets a copy of the list, and a null title is sent as an empty string, so the
	 * reader never sees a null title paired with ids.
	 */
	public static void attachForcedDynamicKanji(Intent intent) {
		if (intent == null || !hasForcedDynamicKanji()) {
			return;
		}
		intent.putIntegerArrayListExtra("args_forced_dynamic_kanji_ids", new ArrayList(forcedDynamicKanjiIds));
		String safeTitle = forcedDynamicKanjiTitle == null ? "" : forcedDynamicKanjiTitle;
		intent.putExtra("args_forced_dynamic_kanji_title", safeTitle);
	}

	/**
	 * Static state is overwritten only when the ids extra is present; a missing title extra
	 * becomes an empty string. An intent that carries an empty ids list still replaces the current
	 * list with an empty one.
	 */
	public static void readForcedDynamicKanji(Intent intent) {
		if (intent == null) {
			return;
		}
		ArrayList ids = intent.getIntegerArrayListExtra("args_forced_dynamic_kanji_ids");
		if (ids == null) {
			return;
		}
		forcedDynamicKanjiIds = new ArrayList(ids);
		String title = intent.getStringExtra("args_forced_dynamic_kanji_title");
		forcedDynamicKanjiTitle = title == null ? "" : title;
	}

	//layout
	public View appBarLayout;
	public Toolbar toolbar;
	public View backgroundMenuSecondary;
	public View quizSetupFragment;
	public View quizStatsFragment;

	//state
	public boolean active = true;
	/**
	 * Set in onCreate when the layout has a stats fragment container.
	 */
	public boolean twoPane = false;
	/**
	 * The value -100L selects the forced dynamic list branch in onSelectList.
	 */
	public Long selectedListId = 1L;

	private void bindViews(View root) {
		appBarLayout = root.findViewById(R.id.appbarlayout);
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		backgroundMenuSecondary = root.findViewById(R.id.background_menu_secondary);
		quizSetupFragment = root.findViewById(R.id.kanji_quiz_setup_fragment);
		quizStatsFragment = root.findViewById(R.id.kanji_quiz_stats_fragment);
	}

	//listener override
	@Override
	public boolean isTwoPane() {
		return twoPane;
	}

	//listener override
	@Override
	public void onSelectList(Long id) {
		// The id is stored even in single-pane mode, where no stats fragment is rebuilt.
		selectedListId = id;
		if(twoPane) {
			//replace stats fragment with new one matching selectedId
			Fragment fragment = new KanjiQuizStatsFragment();
			Bundle args = new Bundle();
			args.putLong("args_selected_list_id", selectedListId);
			args.putInt("args_display_close_button", 0);
			args.putBoolean("args_show_mode_toggle", false);
			// The Long is unboxed for this numeric comparison. For example, id -100 hands the new
			// stats fragment a copy of the forced ids and its title, while id 1 passes only the
			// three common arguments.
			if(selectedListId == -100L) {
				args.putIntegerArrayList("args_dynamic_kanji_ids", new ArrayList(forcedDynamicKanjiIds));
				args.putString("args_dynamic_list_title", forcedDynamicKanjiTitle);
			}
			fragment.setArguments(args);
			// A new fragment replaces the old one because its arguments are fixed when it is
			// created.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.kanji_quiz_stats_fragment, fragment)
					.commit();
		}
	}

	//listener override
	@Override
	public void onChangeSkill(Integer skill) {
		if(twoPane) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragmentStats = fm.findFragmentById(R.id.kanji_quiz_stats_fragment);
			// instanceof also covers the cases where no fragment is attached or the container
			// holds a different type.
			if(fragmentStats instanceof KanjiQuizStatsFragment){
				((KanjiQuizStatsFragment)fm.findFragmentById(R.id.kanji_quiz_stats_fragment)).onSelectedModeChanged(skill);
			}
		}
	}

	//listener override
	@Override
	public void onOptionRepetitiveModeChanged(boolean value) {
		if(twoPane) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragmentStats = fm.findFragmentById(R.id.kanji_quiz_stats_fragment);
			if(fragmentStats instanceof KanjiQuizStatsFragment){
				((KanjiQuizStatsFragment)fm.findFragmentById(R.id.kanji_quiz_stats_fragment)).onToggleVisibilityChanged(value);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes before setContentView, so the static forced list is restored before the
		// layout and any fragments it declares are inflated.
		readForcedDynamicKanji(getIntent());
		KanjiSettings.loadSettings(this);
		setContentView(R.layout.activity_kanji_setup);
		JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
		bindViews(findViewById(android.R.id.content));
		if(quizStatsFragment != null) {
			twoPane = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			// With no forced list, the main menu is started with CLEAR_TOP. Otherwise the list is
			// cleared and finish alone returns to the activity below.
			if (!hasForcedDynamicKanji()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, MainMenuActivity.class);
				startActivity(intent);
			} else {
				clearForcedDynamicKanji();
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlike Result, the home item here goes straight to MenuNavigator without clearing the
		// forced list.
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
