/*
 * Starts the lessons list activity from the main menu. No intent flags are set and the main menu
 * is not finished, so back returns to it.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsList;

/**
 * Opens the list of lessons.
 */
public class LessonsButtonListener implements View.OnClickListener {
    private final MainMenu activity;

    public LessonsButtonListener(MainMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, LessonsList.class);
        activity.startActivity(intent);
    }
}
