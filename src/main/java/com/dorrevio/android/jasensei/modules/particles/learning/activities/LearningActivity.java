/*
 * Hosts the particle list and, on layouts that contain R.id.particles_details_fragment, a details
 * pane beside it. The list reports a chosen particle through onSelectParticle. That method stores
 * the id, then either loads it into the details fragment in two-pane mode or starts
 * ParticlesLearningDetailsActivity with the id under "SELECTED_PARTICLE_ID". The details fragment
 * reads the choice back through getSelectedParticleId and getHighlightedUsageIds. Favorite clicks
 * are forwarded to the LearningFragment in R.id.particles_list_fragment.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.LearningFragment;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesListCallbacks;

public class LearningActivity
        extends BaseActivity
        implements ParticlesLearningDetailsFragment.IParticlesDetailsCallBacks, ParticlesListCallbacks {
    private boolean unusedFlag = true;
    /**
     * Set only in onCreate, from the layout; it decides how onSelectParticle shows the details.
     */
    private boolean mTwoPane = false;
    /**
     * Starts at 1, so the details fragment has a particle to show before the user picks one.
     */
    private Long selectedParticleId = 1L;

    @Override
    public Long getSelectedParticleId() {
        return selectedParticleId;
    }

    /** A particle picked from the list has no usage to highlight. */
    @Override
    public ArrayList<Integer> getHighlightedUsageIds() {
        // A new empty list is returned on each call.
        return new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_particles);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_particles);

        if (findViewById(R.id.particles_details_fragment) != null) {
            mTwoPane = true;
        }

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
    public void onSelectParticle(Long particleId) {
        // The id is stored before branching, so getSelectedParticleId returns the new choice in
        // both modes.
        selectedParticleId = particleId;
        if (mTwoPane) {
            ((ParticlesLearningDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.particles_details_fragment)).loadExamples(selectedParticleId);
        } else {
            Intent detailIntent = new Intent(this, ParticlesLearningDetailsActivity.class);
            // The boxed Long is stored as a long extra; the details activity must read it under
            // this exact key.
            detailIntent.putExtra("SELECTED_PARTICLE_ID", selectedParticleId);
            startActivity(detailIntent);
        }
    }

    @Override
    public void setFavoriteHandler(View view) {
        ((LearningFragment) getSupportFragmentManager().findFragmentById(R.id.particles_list_fragment)).setFavoriteHandler(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
