/*
 * Hosts the radicals quiz setup screen and serves as the setup fragment's listener. onCreate loads
 * quiz options through QuizOptionsStore before inflating the layout, then treats the presence of
 * the stats container as a two-pane layout. In two-pane mode, a list selection replaces the stats
 * fragment with a fresh one for that list, and mode or skill changes are forwarded to the stats
 * fragment in the container. In single-pane mode these callbacks only store the list id or do
 * nothing. The back key returns to the main menu, and the background image is held between onStart
 * and onStop.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.menu.MenuNavigator;
import app.quizstats.RadicalsQuizStatsFragment;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.radicals.quiz.fragments.RadicalsQuizSetupFragment;

import options.QuizOptionsStore;

public class Setup extends BaseActivity implements RadicalsQuizSetupFragment.SetupListener {

    public View appBarLayout;
    public Toolbar toolbar;
    public View secondaryMenuBackground;
    public View setupFragment;
    public View statsFragment;

    public boolean firstStart = true;
    public boolean twoPane = false;
    /**
     * Last list chosen through onSelectList; it starts at 1.
     */
    public Long selectedListId = 1L;

    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        secondaryMenuBackground = rootView.findViewById(R.id.background_menu_secondary);
        setupFragment = rootView.findViewById(R.id.radicals_quiz_setup_fragment);
        statsFragment = rootView.findViewById(R.id.radicals_quiz_stats_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuizOptionsStore.load(this);
        setContentView(R.layout.activity_radicals_setup);
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), Setup.this, true, true);
        bindViews(findViewById(android.R.id.content));

        // Only layouts that include the stats container turn on two-pane mode; otherwise twoPane
        // stays false.
        if ( statsFragment != null ) {
            twoPane = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main menu
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Call super class
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Overriding the physical back button to send back to menu
            Intent intent = new Intent();
            // CLEAR_TOP removes activities above an existing main menu in the task, and finish
            // closes this setup screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(Setup.this, MainMenuActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return MenuNavigator.onItemSelected(item, this);

    }

    @Override
    public void onSelectList(Long listId) {
        // The id is stored even in single-pane mode, where no stats fragment is built.
        selectedListId = listId;
        if ( twoPane ) {
            // A new fragment is built for each selection, and replace drops the one shown before
            // it, so the stats shown follow the latest arguments.
            Fragment statsFragment = new RadicalsQuizStatsFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("args_selected_list_id", selectedListId);
            arguments.putInt("args_display_close_button", 0);
            arguments.putBoolean("args_show_mode_toggle", false);
            statsFragment.setArguments(arguments);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // commit schedules the swap rather than running it at once, so the new fragment
            // appears once the transaction runs.
            fragmentManager.beginTransaction()
                    .replace(R.id.radicals_quiz_stats_fragment, statsFragment)
                    .commit();
        }
    }

    @Override
    public void onOptionRepetitiveModeChanged(boolean isChecked) {
        if ( twoPane ) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // instanceof is false for null or for another fragment type, so nothing is forwarded
            // until a stats fragment is in the container.
            if (fragmentManager.findFragmentById(R.id.radicals_quiz_stats_fragment) instanceof RadicalsQuizStatsFragment) {
                ((RadicalsQuizStatsFragment) fragmentManager.findFragmentById(R.id.radicals_quiz_stats_fragment))
                        .onSelectionChanged(isChecked);
            }
        }

    }

    @Override
    public void onChangeSkill(Integer skillAimed) {
        if ( twoPane ) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The same guard as the mode callback: a skill change reaches only a stats fragment
            // that is already shown.
            if (fragmentManager.findFragmentById(R.id.radicals_quiz_stats_fragment) instanceof RadicalsQuizStatsFragment) {
                ((RadicalsQuizStatsFragment) fragmentManager.findFragmentById(R.id.radicals_quiz_stats_fragment))
                        .onModeChanged(skillAimed);
            }
        }
    }

    /**
     * Exposes, through the listener interface, the flag set in onCreate.
     */
    @Override
    public boolean isTwoPane() {
        return twoPane;
    }

}
