package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.view.View;

/**
 * Clears the search text of Searching; its text watcher then shows all phrases again.
 */
public class ResetClickListener implements View.OnClickListener {
    private final Searching activity;

    public ResetClickListener(Searching activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchText.setText("");
    }
}
