package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.view.View;

/**
 * Implemented by the activity that hosts LearningFragment: a tap on a row selects its particle,
 * a tap on a row's star toggles its favourite flag.
 */
public interface ParticlesListCallbacks {
    void onSelectParticle(Long particleId);

    void setFavoriteHandler(View view);
}
