/*
 * Click handler that starts the adjectives Install activity from the given menu activity by an
 * explicit intent with no extras. The menu is not finished, so it stays beneath the install
 * screen.
 */
package com.dorrevio.android.jasensei.modules.adjectives;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.adjectives.installation.activities.Install;

/**
 * Opens the install screen of the adjectives module.
 */
public class DownloadClickListener implements View.OnClickListener {
    private final AdjectivesMenu activity;

    public DownloadClickListener(AdjectivesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
