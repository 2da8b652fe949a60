package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Chooses to show the lesson keywords under each title (applied by the apply button).
 */
public class CommentYesListener implements View.OnClickListener {
    private final LessonsList activity;

    public CommentYesListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.displayComment = 1;
    }
}
