/*
 * Click listener of the particles menu that starts the particles Lesson activity through an
 * explicit intent. The menu is the context, and no extras are set.
 */
package com.dorrevio.android.jasensei.modules.particles;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.particles.lesson.activities.Lesson;

/**
 * Opens the particles lesson.
 */
public class LessonButtonListener implements View.OnClickListener {
    private final ParticlesMenu activity;

    public LessonButtonListener(ParticlesMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, Lesson.class);
        activity.startActivity(intent);
    }
}
