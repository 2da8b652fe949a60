/*
 * Runs the adjectives lesson as a pager of conjugation sheets. onCreate reads all adjectives
 * sorted by group, then romaji, keeps the id of the first row of each group, and shows the sheet
 * for the current step inside lesson_container. The previous and next buttons move one step
 * through showStep, which ignores steps outside the list, swaps in a new
 * ConjugatorDetailsDialogFragment and refreshes the buttons and step counter. The current position
 * survives activity recreation through the saved instance state.
 */
package com.dorrevio.android.jasensei.modules.adjectives.lesson.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.AdjectiveDao;

/**
 * Adjectives lesson: how each group of adjectives (i-adjectives, na-adjectives, ...) works, shown
 * with the conjugation sheet of the first adjective (in romaji order) of each group, one group at
 * a time, with previous and next buttons.
 */
public class Lesson extends BaseActivity {

    /**
     * Index in this list is the lesson step; the ids appear in group order.
     */
    public ArrayList<Long> adjectiveIds = new ArrayList<>();
    /**
     * Zero-based step; the counter shows it one-based.
     */
    public int position = 0;

    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public TextView stepText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_lesson);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_adjectives);

        previousButton = findViewById(R.id.lesson_previous_button);
        nextButton = findViewById(R.id.lesson_next_button);
        stepText = findViewById(R.id.lesson_step_text);

        AdjectiveDao adjectiveDao = new AdjectiveDao(this);
        adjectiveDao.open();
        Cursor cursor = adjectiveDao.queryAll("groupe ASC, romaji ASC");
        if (cursor != null) {
            String group = null;
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String rowGroup = cursor.getString(cursor.getColumnIndexOrThrow("groupe"));
                // A row starts a new step when its groupe differs from the previous row's.
                // Example: groups i, i, na, na, na give two ids, the first i row and the first na
                // row. Every row with a null groupe adds its own id, because group stays null.
                if (group == null || !group.equals(rowGroup)) {
                    adjectiveIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    group = rowGroup;
                }
            }
            cursor.close();
        }
        // The DAO is needed only to build the id list, so it is closed before the screen is used.
        adjectiveDao.closeDatabase();

        // The restored position is set before any button listener can fire.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("lesson_position", 0);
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

        // After recreation the fragment manager restores the fragment that was shown, so only the
        // buttons and counter are refreshed; calling showStep here would replace it with a new
        // one.
        if (savedInstanceState == null) {
            showStep(position);
        } else {
            updateNavigation();
        }
    }

    /**
     * Shows the sheet of the adjective at the given step. Steps outside the list are ignored.
     */
    public void showStep(int step) {
        // An out-of-range step, which covers any step when the list is empty, only refreshes the
        // navigation; position keeps its value.
        if (step < 0 || step >= adjectiveIds.size()) {
            updateNavigation();
            return;
        }
        position = step;
        ConjugatorDetailsDialogFragment fragment = new ConjugatorDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putLong("args_selected_adjective_id", adjectiveIds.get(position));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lesson_container, fragment)
                .commit();
        updateNavigation();
    }

    public void updateNavigation() {
        // With an empty list both buttons are disabled, since 0 > 0 is false and 0 < -1 is false.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < adjectiveIds.size() - 1);
        // Example: position 2 in a list of 5 shows "3 / 5"; an empty list shows nothing.
        stepText.setText(adjectiveIds.isEmpty() ? "" : (position + 1) + " / " + adjectiveIds.size());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back.
        outState.putInt("lesson_position", position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
