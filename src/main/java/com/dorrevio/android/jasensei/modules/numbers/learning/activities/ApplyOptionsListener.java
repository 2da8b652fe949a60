package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Reloads the list with the chosen display options and closes the options panel.
 */
public class ApplyOptionsListener implements View.OnClickListener {
    private final Learning activity;

    public ApplyOptionsListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadNumbers();
        activity.toggleOptionsView();
    }
}
