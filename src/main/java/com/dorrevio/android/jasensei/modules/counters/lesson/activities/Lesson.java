/*
 * Walks through all counters one at a time. onCreate reads every counter id into a list, in DAO
 * order. showStep puts a DetailedCountersFragment for the current id into the lesson container,
 * and updateNavigation keeps the previous and next buttons and the "n / total" text in line with
 * `position`. Only the position survives a configuration change; the id list is read again in each
 * onCreate.
 */
package com.dorrevio.android.jasensei.modules.counters.lesson.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.CountersDao;

/**
 * Counters lesson: the counters in the order of the counters list (by category), one at a time
 * in DetailedCountersFragment (usage, counting, examples), with previous and next buttons.
 */
public class Lesson extends BaseActivity {

    /**
     * Filled once in onCreate, in the order getAllCounters returns them.
     */
    public ArrayList<Long> counterIds = new ArrayList<>();
    /**
     * A zero-based index into counterIds; it is saved and restored through "lesson_position".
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
        getSupportActionBar().setTitle(R.string.module_name_counters);

        previousButton = findViewById(R.id.lesson_previous_button);
        nextButton = findViewById(R.id.lesson_next_button);
        stepText = findViewById(R.id.lesson_step_text);

        CountersDao countersDao = new CountersDao(this);
        countersDao.open();
        Cursor cursor = countersDao.getAllCounters();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the cursor has no "_id" column.
                counterIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            }
            cursor.close();
        }
        countersDao.notifyChanged();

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

        // On a fresh start the first fragment is added here. After recreation the fragment manager
        // restores the fragment already in the container, so only the buttons and text are
        // refreshed.
        if (savedInstanceState == null) {
            showStep(position);
        } else {
            updateNavigation();
        }
    }

    /**
     * Shows the counter at the given step. Steps outside the list are ignored.
     */
    public void showStep(int step) {
        // Out-of-range steps only refresh the navigation. With an empty list, showStep(0) changes
        // nothing and both buttons stay disabled.
        if (step < 0 || step >= counterIds.size()) {
            updateNavigation();
            return;
        }
        position = step;
        DetailedCountersFragment fragment = new DetailedCountersFragment();
        Bundle args = new Bundle();
        args.putLong("args_selected_counter_id_long", counterIds.get(position));
        fragment.setArguments(args);
        // replace keeps only one counter's fragment in the container at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lesson_container, fragment)
                .commit();
        updateNavigation();
    }

    public void updateNavigation() {
        previousButton.setEnabled(position > 0);
        // With 10 counters, next is enabled only while position is 8 or less.
        nextButton.setEnabled(position < counterIds.size() - 1);
        // Position 2 of 10 shows "3 / 10"; an empty list shows an empty string.
        stepText.setText(counterIds.isEmpty() ? "" : (position + 1) + " / " + counterIds.size());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved, so the restored step points into the id list read again by
        // onCreate.
        outState.putInt("lesson_position", position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the lesson.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
