package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.view.View;

/**
 * Empties the search field, which lists the numbers of the selected group again.
 */
public class SearchResetListener implements View.OnClickListener {
    private final Learning activity;

    public SearchResetListener(Learning activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchText.setText("");
    }
}
