package com.dorrevio.android.jasensei.modules.lessons.list.activities;

import android.view.View;

/**
 * Empties the search field, which shows all lessons again.
 */
public class SearchResetListener implements View.OnClickListener {
    private final LessonsList activity;

    public SearchResetListener(LessonsList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchText.setText("");
    }
}
