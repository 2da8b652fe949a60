/*
 * Click handler of the search button. It hands straight to the list activity's toggleSearchView,
 * which shows or hides the panel.
 */
package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Shows or hides the search panel.
 */
public class SearchViewListener implements View.OnClickListener {
    private final LessonsList activity;

    public SearchViewListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSearchView();
    }
}
