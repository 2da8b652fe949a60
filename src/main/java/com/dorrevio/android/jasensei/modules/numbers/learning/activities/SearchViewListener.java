/*
 * Click handler that calls toggleSearchView on the Learning activity, so one button both opens and
 * closes the search panel.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Shows or hides the search panel.
 */
public class SearchViewListener implements View.OnClickListener {
    private final Learning activity;

    public SearchViewListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSearchView();
    }
}
