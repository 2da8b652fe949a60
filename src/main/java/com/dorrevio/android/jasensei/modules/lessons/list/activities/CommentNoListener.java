package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Chooses to hide the lesson keywords under each title (applied by the apply button).
 */
public class CommentNoListener implements View.OnClickListener {
    private final LessonsList activity;

    public CommentNoListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.displayComment = 0;
    }
}
