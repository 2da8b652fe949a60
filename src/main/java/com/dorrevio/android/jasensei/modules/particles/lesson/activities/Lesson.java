/*
 * Loads every particle id once in onCreate from the sorted query, then shows one at a time by
 * replacing a details fragment in the container. getSelectedParticleId answers with the id at the
 * current position, which is why showStep sets position before the replace. Previous and next move
 * through showStep, which refuses steps outside the list. updateNavigation keeps the buttons and
 * the counter in line with position.
 */
package com.dorrevio.android.jasensei.modules.particles.lesson.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.ParticleDao;

/**
 * Particles lesson: the particles in the order of the particles list (romaji), one at a time in
 * ParticlesLearningDetailsFragment with all their usages, with previous and next buttons.
 */
public class Lesson extends BaseActivity implements ParticlesLearningDetailsFragment.IParticlesDetailsCallBacks {

    /**
     * Filled once in onCreate; its order gives the step numbers.
     */
    public ArrayList<Long> particleIds = new ArrayList<>();
    /**
     * Zero-based index into particleIds, shown to the user as position + 1.
     */
    public int position = 0;

    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public TextView stepText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particles_lesson);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_particles);

        previousButton = findViewById(R.id.lesson_previous_button);
        nextButton = findViewById(R.id.lesson_next_button);
        stepText = findViewById(R.id.lesson_step_text);

        ParticleDao particleDao = new ParticleDao(this);
        particleDao.open();
        Cursor cursor = particleDao.findAllSorted();
        // A null or empty cursor leaves the list empty: both buttons end up disabled, the counter
        // blank and no fragment is shown.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    particleIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // releases the shared database opened above
        particleDao.invalidateCache();

        // Read before the first showStep so a rotation comes back to the same particle.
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

        // After recreation the fragment manager has already restored the details fragment, so only
        // the buttons and counter are refreshed. A new fragment is built on a fresh start or when
        // none was restored.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.lesson_container) == null) {
            showStep(position);
        } else {
            updateNavigation();
        }
    }

    /**
     * Shows the particle at the given step in a new details fragment. Steps outside the list are
     * ignored.
     */
    public void showStep(int step) {
        // Example with 5 particles: showStep(5) from position 4 leaves position at 4 and only
        // refreshes the buttons.
        if (step < 0 || step >= particleIds.size()) {
            updateNavigation();
            return;
        }
        position = step;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lesson_container, new ParticlesLearningDetailsFragment())
                .commit();
        updateNavigation();
    }

    public void updateNavigation() {
        previousButton.setEnabled(position > 0);
        // With one particle both buttons are disabled; with none, size - 1 is -1, so next is
        // disabled too.
        nextButton.setEnabled(position < particleIds.size() - 1);
        // For position 2 of 5 the counter reads "3 / 5".
        stepText.setText(particleIds.isEmpty() ? "" : (position + 1) + " / " + particleIds.size());
    }

    @Override
    public Long getSelectedParticleId() {
        // With an empty list this falls back to id 1 instead of reading past the end of the list.
        return particleIds.isEmpty() ? 1L : particleIds.get(position);
    }

    @Override
    public ArrayList<Integer> getHighlightedUsageIds() {
        // the lesson shows every usage of the particle, none first
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lesson_position", position);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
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
}
