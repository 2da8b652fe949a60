package com.dorrevio.android.jasensei.modules.particles.learning.activities;

import android.os.Bundle;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment;

import java.util.ArrayList;

import app.base.BaseActivity;

/**
 * Shows one particle and its usages on a phone, where the list has no room for the details pane.
 * The particle comes in "SELECTED_PARTICLE_ID"; "ARGS_HIGHLIGHTED_USAGE_IDS", when given, lists
 * the usages to show first.
 */
public class ParticlesLearningDetailsActivity extends BaseActivity
        implements ParticlesLearningDetailsFragment.IParticlesDetailsCallBacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particles_learning_details);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    @Override
    public Long getSelectedParticleId() {
        return getIntent().getLongExtra("SELECTED_PARTICLE_ID", 1L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getHighlightedUsageIds() {
        return (ArrayList<Integer>) getIntent().getSerializableExtra("ARGS_HIGHLIGHTED_USAGE_IDS");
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
