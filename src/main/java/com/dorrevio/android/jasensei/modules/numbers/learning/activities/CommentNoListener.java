package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Chooses to hide the comment under each number (applied by the apply button).
 */
public class CommentNoListener implements View.OnClickListener {
    private final Learning activity;

    public CommentNoListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.preferences.edit().putInt("learning_display_comment", 0).commit();
    }
}
