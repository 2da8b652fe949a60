/*
 * Click handler that calls toggleOptionsView on the Learning activity, so one button both opens
 * and closes the options panel.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Shows or hides the options panel.
 */
public class OptionsViewListener implements View.OnClickListener {
    private final Learning activity;

    public OptionsViewListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleOptionsView();
    }
}
