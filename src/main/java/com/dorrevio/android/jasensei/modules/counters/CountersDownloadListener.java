/*
 * Handles the counters menu's download button. Each click starts the Install activity from the
 * menu with an explicit intent, leaving the menu activity open beneath it.
 */
package com.dorrevio.android.jasensei.modules.counters;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.counters.installation.activities.Install;

/**
 * Opens the install screen of the counters module.
 */
public class CountersDownloadListener implements View.OnClickListener {
    private final CountersMenu activity;

    public CountersDownloadListener(CountersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The target is given only by class, with no extras, so the install screen starts in its
        // default state.
        intent.setClass(activity, Install.class);
        activity.startActivity(intent);
    }
}
