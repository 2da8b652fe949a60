/*
 * Builds an explicit intent for DorbenoLearningActivity and starts it through the held
 * DorbenoMenu, without extras.
 */
package com.dorrevio.android.jasensei.modules.dorbeno;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;

/**
 * Opens the phrases learning screen.
 */
public class LearningButtonListener implements View.OnClickListener {
    private final DorbenoMenu activity;

    public LearningButtonListener(DorbenoMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, DorbenoLearningActivity.class);
        activity.startActivity(intent);
    }
}
