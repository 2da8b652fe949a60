/*
 * Click handler of the options button. It hands straight to the list activity's toggleOptionsView,
 * which decides whether the panel opens or closes.
 */
package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Shows or hides the options panel.
 */
public class OptionsViewListener implements View.OnClickListener {
    private final LessonsList activity;

    public OptionsViewListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleOptionsView();
    }
}
