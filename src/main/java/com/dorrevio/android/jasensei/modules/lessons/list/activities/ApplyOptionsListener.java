package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Saves the display options, reloads the list with them and closes the options panel.
 */
public class ApplyOptionsListener implements View.OnClickListener {
    private final LessonsList activity;

    public ApplyOptionsListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.preferences.edit().putInt("learning_display_comment", activity.displayComment).commit();
        activity.loadLessons();
        activity.toggleOptionsView();
    }
}
