package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Chooses to show the comment under each number (applied by the apply button).
 */
public class CommentYesListener implements View.OnClickListener {
    private final Learning activity;

    public CommentYesListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.preferences.edit().putInt("learning_display_comment", 1).commit();
    }
}
