/*
 * Shows grammar points one at a time. onCreate loads every grammar id, in the order findAllSorted
 * returns them, into grammarIds, and position indexes the point on screen. showStep swaps in a new
 * GrammarLearningDetailsFragment built without arguments; this activity supplies the id through
 * getSelectedGrammarId, a method of the fragment's callback interface. updateNavigation then sets
 * the buttons and the step counter. The position survives recreation, and a details fragment that
 * the system restores is kept rather than replaced.
 */
package com.dorrevio.android.jasensei.modules.grammar.explanation.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningDetailsFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.GrammarDao;

/**
 * Grammar explanations, step by step: the grammar points in the order of the grammar list (grade,
 * then title), one at a time in GrammarLearningDetailsFragment, with previous and next buttons.
 */
public class Explanation extends BaseActivity implements GrammarLearningDetailsFragment.IGrammarDetailsCallBacks {

    public ArrayList<Long> grammarIds = new ArrayList<>();
    /**
     * Index into grammarIds of the point on screen; after onCreate only showStep changes it, and
     * only to a value inside the list.
     */
    public int position = 0;

    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public TextView stepText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_explanation);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_grammar);

        previousButton = findViewById(R.id.explanation_previous_button);
        nextButton = findViewById(R.id.explanation_next_button);
        stepText = findViewById(R.id.explanation_step_text);

        GrammarDao grammarDao = new GrammarDao(this);
        grammarDao.open();
        Cursor cursor = grammarDao.findAllSorted(null);
        // A null cursor or an empty one leaves grammarIds empty; the counter then stays blank and
        // both buttons stay disabled.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    grammarIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // releases the shared database opened above
        grammarDao.invalidateCache();

        // The step is restored before the buttons are wired and before the first showStep, so a
        // recreated screen returns to the same point.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("explanation_position", 0);
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(position - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(position + 1);
            }
        });

        // After recreation the fragment manager brings the details fragment back by itself, so
        // only the buttons and the counter are refreshed.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.explanation_container) == null) {
            showStep(position);
        } else {
            updateNavigation();
        }
    }

    /**
     * Shows the grammar point at the given step in a new details fragment. Steps outside the list
     * are ignored.
     */
    public void showStep(int step) {
        // A step outside the list, such as previous at 0 or next on the last point, changes
        // nothing but still refreshes the buttons.
        if (step < 0 || step >= grammarIds.size()) {
            updateNavigation();
            return;
        }
        // Set before the new fragment is committed, so the fragment reads the new id through
        // getSelectedGrammarId.
        position = step;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.explanation_container, new GrammarLearningDetailsFragment())
                .commit();
        updateNavigation();
    }

    public void updateNavigation() {
        // For example, with 5 points at position 4, previous is enabled, next is disabled and the
        // text reads "5 / 5".
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < grammarIds.size() - 1);
        stepText.setText(grammarIds.isEmpty() ? "" : (position + 1) + " / " + grammarIds.size());
    }

    @Override
    public Long getSelectedGrammarId() {
        // Falls back to id 1 when no grammar point was loaded.
        return grammarIds.isEmpty() ? 1L : grammarIds.get(position);
    }

    @Override
    public void onTrackingChanged(long grammarId, int tracking) {
        // nothing to refresh here: the explanation shows one grammar point at a time
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; grammarIds is read again from the database in onCreate.
        outState.putInt("explanation_position", position);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The background image is set when the screen becomes visible and released in onStop, so
        // it is held only while the screen is shown.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}
