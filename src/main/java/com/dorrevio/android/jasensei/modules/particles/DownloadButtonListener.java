/*
 * Click listener of the particles menu that starts the module's Install activity through an
 * explicit intent, with the menu as the context. No extras are set on the intent.
 */
package com.dorrevio.android.jasensei.modules.particles;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.particles.installation.activities.Install;

/**
 * Opens the install screen of the particles module.
 */
public class DownloadButtonListener implements View.OnClickListener {
    private final ParticlesMenu activity;

    public DownloadButtonListener(ParticlesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
