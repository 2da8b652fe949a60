/*
 * Activity that sets up the toolbar and adds QuizFindGroupMainFragment to its container, where the
 * whole exercise runs; the activity itself only applies window insets, sets the title and handles
 * the up button.
 */
package com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment;

import app.base.BaseActivity;

/**
 * Hosts the "ichidan or godan?" exercise.
 */
public class QuizFindGroupMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verbs_quiz_find_group);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.verbs_ichidangodan_exercise_2026);

        // The fragment is added only on a first creation, because after a recreation the fragment
        // manager restores the one it already holds; adding it again would stack a second fragment
        // in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.verbs_quiz_fragment_container, new QuizFindGroupMainFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity instead of going to a declared parent,
        // which returns to whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
