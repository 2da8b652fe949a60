package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import app.base.BaseActivity;
import app.quiz2.LessonQuizFragment;
import app.menu.MenuNavigator;
import app.prefs.AppPreferences;
import callbacks.PhraseSelectionListener;
import lesson.webview.LessonPagesFragment;

/**
 * Entry screen of the lessons module. It hosts the pages of one lesson: the lesson given by
 * TARGET_LESSON_ID, else the one last read ("last_page_postision" holds "lessonId|page"), else
 * lesson 1. Back leads to the main menu.
 */
public class LessonsMainActivity extends BaseActivity implements PhraseSelectionListener, LessonQuizFragment.QuizCompleteListener {

    public Long lessonId = 1L;
    /** Phrase last selected in a dialogue page of the lesson. */
    public Long selectedPhraseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons_main);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_lessons);

        if (savedInstanceState != null) {
            lessonId = savedInstanceState.getLong("SELECTED_LESSON_ID", 1L);
        } else if (getIntent() != null && getIntent().getLongExtra("TARGET_LESSON_ID", -1L) > 0) {
            lessonId = getIntent().getLongExtra("TARGET_LESSON_ID", 1L);
        } else {
            lessonId = readLastLessonId();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lessons_main_fragment_container, LessonPagesFragment.newInstance(lessonId))
                    .commit();
        }
    }

    /**
     * The lesson part of the saved "lessonId|page" position, or 1 when none is saved or it does
     * not parse.
     */
    public final Long readLastLessonId() {
        SharedPreferences prefs = AppPreferences.getPreferences(this, "lessons_module_prefs");
        String position = prefs.getString("last_page_postision", "");
        String[] parts = position.split("\\|");
        try {
            if (parts.length > 0 && !parts[0].isEmpty()) {
                return Long.parseLong(parts[0]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 1L;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SELECTED_LESSON_ID", lessonId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent mainIntent = new Intent();
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setClass(this, MainMenuActivity.class);
            startActivity(mainIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSelectPhrase(Long phraseId) {
        // Single pane: the dialogue page shows the phrase itself; only the selection is kept.
        selectedPhraseId = phraseId;
    }

    @Override
    public void onQuizComplete(long lessonId) {
        // nothing to refresh here: the passed quiz is stored by the quiz itself and the lesson
        // pages do not show it
    }

    /** The dialogue of a lesson shares the lesson's id. */
    @Override
    public Long getPhraseId() {
        return lessonId;
    }
}
