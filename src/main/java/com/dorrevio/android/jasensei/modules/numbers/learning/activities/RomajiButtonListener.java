package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Chooses to show the numbers in romaji (applied by the apply button).
 */
public class RomajiButtonListener implements View.OnClickListener {
    private final Learning activity;

    public RomajiButtonListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.preferences.edit().putString("learning_display_japonais", "romaji").commit();
    }
}
