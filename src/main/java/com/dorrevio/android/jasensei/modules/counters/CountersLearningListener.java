/*
 * Handles the counters menu's learning button. Each click starts LearningActivity from the menu
 * with an explicit intent and does not finish the menu activity.
 */
package com.dorrevio.android.jasensei.modules.counters;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.counters.learning.activities.LearningActivity;

/**
 * Opens the counters learning list.
 */
public class CountersLearningListener implements View.OnClickListener {
    private final CountersMenu activity;

    public CountersLearningListener(CountersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // No extras are set; the learning list loads every counter itself.
        intent.setClass(activity, LearningActivity.class);
        activity.startActivity(intent);
    }
}
