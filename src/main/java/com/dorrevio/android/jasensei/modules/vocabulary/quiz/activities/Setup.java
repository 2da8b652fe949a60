/*
 * Hosts the vocabulary quiz setup screen and, in a wide layout, a stats pane kept in step with the
 * setup fragment's callbacks. A forced word selection (ids plus a title) lives in static fields
 * shared with Result. It is written to intent extras by addForcedWordsExtras, read back by
 * restoreForcedWords in each activity's onCreate, and reset by clearForcedWords. twoPane is
 * decided once in onCreate from whether the stats view exists, and each listener checks it before
 * touching the stats fragment.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments.VocabularyQuizSetupFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments.VocabularyQuizStatsFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import vocabulary3.VocabularySettings;

public class Setup extends BaseActivity implements VocabularyQuizSetupFragment.OnSetupListener {
    //forced word selection, passed along between activities
    public static ArrayList forcedWordIds = new ArrayList<>();
    public static String forcedWordTitle = "";

    //views
    public View appBarLayout; //top app bar
    public Toolbar toolbar;
    public View backgroundMenuSecondary; //secondary menu
    public View setupFragment;
    public View statsFragment;

    public boolean enabled = true;
    public boolean twoPane = false; //true if the stats pane is in the layout
    /**
     * Id of the list last chosen in the setup fragment; -100 marks the forced selection.
     */
    public Long selectedListId = 1L;

    //create quiz setup layout
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before the settings load and layout inflation. An intent without forced ids keeps
        // the current static selection.
        restoreForcedWords(getIntent());

        //get user settings
        VocabularySettings.load(this);

        //load content layout
        setContentView(R.layout.activity_vocabulary_setup);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        //bind views
        bindViews(findViewById(android.R.id.content));

        //two panes when the stats fragment is in the layout
        if (statsFragment != null)
            twoPane = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        //background image
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        JaSenseiApplication.releaseBackgroundImage(this);
    }

    //get IDs
    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appbarlayout);
        toolbar = rootView.findViewById(R.id.toolbar);
        backgroundMenuSecondary = rootView.findViewById(R.id.background_menu_secondary);
        setupFragment = rootView.findViewById(R.id.vocabulary_quiz_setup_fragment);
        statsFragment = rootView.findViewById(R.id.vocabulary_quiz_stats_fragment);
    }

    //handle back button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                Intent quizIntent = new Intent();
                // With no forced selection, the main menu is started with CLEAR_TOP, removing
                // activities above it in the task. With one, the selection is cleared and this
                // screen just finishes, returning to whatever launched it.
                if (!hasForcedWords()) {
                    quizIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    quizIntent.setClass(this, MainMenuActivity.class);
                    startActivity(quizIntent);
                } else {
                    clearForcedWords();
                }
                finish();

                return true; //consume key
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isTwoPane() {
        return twoPane;
    }

    public static boolean hasForcedWords() {
        // False for a null list as well as an empty one; ids [3, 7] give true.
        return forcedWordIds != null && !forcedWordIds.isEmpty();
    }

    /**
     * Does nothing for a null intent or no selection, so a receiver's restoreForcedWords then
     * keeps its fields. The ids go as a copy, and a null title is sent as an empty string.
     */
    public static void addForcedWordsExtras(Intent intent) {
        if (intent == null || !hasForcedWords()) {
            return;
        }

        intent.putIntegerArrayListExtra("args_forced_dynamic_word_ids", new ArrayList<>(forcedWordIds));
        intent.putExtra("args_forced_dynamic_word_title", forcedWordTitle == null ? "" : forcedWordTitle);
    }

    public static void restoreForcedWords(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only a present id extra replaces the selection. The title is read only in that case, so
        // a title extra on its own is ignored.
        ArrayList extraFiveWords = intent.getIntegerArrayListExtra("args_forced_dynamic_word_ids");
        if (extraFiveWords != null) {
            forcedWordIds = new ArrayList<>(extraFiveWords);
            String title = intent.getStringExtra("args_forced_dynamic_word_title");
            forcedWordTitle = title == null ? "" : title;
        }
    }

    public static void clearForcedWords() {
        forcedWordIds = new ArrayList<>();
        forcedWordTitle = "";
        VocabularySettings.setItems(new ArrayList<>());
    }

    //listener for repetitive mode change in setup
    @Override
    public void onOptionRepetitiveModeChanged(boolean repetitiveMode) {
        //stats pane only exists in the two-pane layout
        if (twoPane) {
            FragmentManager fm = getSupportFragmentManager();
            // instanceof is false when the container holds no fragment, so a missing or different
            // fragment is skipped without a cast.
            if (fm.findFragmentById(R.id.vocabulary_quiz_stats_fragment) instanceof VocabularyQuizStatsFragment) {
                VocabularyQuizStatsFragment vqsf = (VocabularyQuizStatsFragment) fm.findFragmentById(R.id.vocabulary_quiz_stats_fragment);
                vqsf.onUserVisibilityChanged(repetitiveMode);
            }
        }
    }

    //listener for list selection in setup
    @Override
    public void onSelectList(Long listId) {
        //save id
        selectedListId = listId;

        //stats pane only exists in the two-pane layout
        if (twoPane) {
            //display quiz stats if two panes
            Fragment newFragment = new VocabularyQuizStatsFragment();
            Bundle args = new Bundle();
            args.putLong("args_selected_list_id", selectedListId);
            args.putInt("args_display_close_button", 0);
            args.putBoolean("args_show_mode_toggle", false);

            // Only for -100 are the forced ids and title added. The ids are copied, so later
            // changes to the static list do not reach these arguments.
            if (selectedListId == -100L) {
                args.putIntegerArrayList("args_dynamic_word_ids", new ArrayList<>(forcedWordIds));
                args.putString("args_dynamic_list_title", forcedWordTitle);
            }
            newFragment.setArguments(args);

            // Each selection replaces the stats fragment with a new one built from these arguments
            // instead of updating the existing one.
            getSupportFragmentManager().beginTransaction().replace(R.id.vocabulary_quiz_stats_fragment, newFragment).commit();
        }
    }

    //listener for skill change in setup
    @Override
    public void onChangeSkill(Integer skillId) {
        //stats pane only exists in the two-pane layout
        if (twoPane) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentById(R.id.vocabulary_quiz_stats_fragment) instanceof VocabularyQuizStatsFragment) {
                VocabularyQuizStatsFragment vqsf = (VocabularyQuizStatsFragment) fm.findFragmentById(R.id.vocabulary_quiz_stats_fragment);
                vqsf.onSkillAimedChanged(skillId);
            }
        }
    }
}
