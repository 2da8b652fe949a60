/*
 * Click handler that opens the adjectives Lesson activity from the given menu activity through an
 * explicit intent without extras. The menu is not finished, so back returns to it.
 */
package com.dorrevio.android.jasensei.modules.adjectives;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.adjectives.lesson.activities.Lesson;

/**
 * Opens the adjectives lesson.
 */
public class LessonClickListener implements View.OnClickListener {
    private final AdjectivesMenu activity;

    public LessonClickListener(AdjectivesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Lesson.class);
        activity.startActivity(intent);
    }
}
