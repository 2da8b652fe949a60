package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.view.View;

/**
 * Shows or hides the display options panel of Learning.
 */
public class OptionsClickListener implements View.OnClickListener {
    private final Learning activity;

    public OptionsClickListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Learning.toggleOptions(activity);
    }
}
