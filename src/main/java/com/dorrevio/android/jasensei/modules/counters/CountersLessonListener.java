/*
 * Handles the counters menu's lesson button. It starts the Lesson activity from the menu with an
 * explicit intent and leaves the menu open.
 */
package com.dorrevio.android.jasensei.modules.counters;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.counters.lesson.activities.Lesson;

/**
 * Opens the counters lesson.
 */
public class CountersLessonListener implements View.OnClickListener {
    private final CountersMenu activity;

    public CountersLessonListener(CountersMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The lesson reads its own counter list, so no extras are needed.
        intent.setClass(activity, Lesson.class);
        activity.startActivity(intent);
    }
}
