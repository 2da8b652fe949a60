/*
 * Click listener of the particles menu that starts the particles LearningActivity through an
 * explicit intent, with the menu as the context. No extras are set on the intent.
 */
package com.dorrevio.android.jasensei.modules.particles;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.particles.learning.activities.LearningActivity;

/**
 * Opens the particles reference list.
 */
public class LearningButtonListener implements View.OnClickListener {
    private final ParticlesMenu activity;

    public LearningButtonListener(ParticlesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, LearningActivity.class);
        activity.startActivity(intent);
    }
}
