package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;

/**
 * Opens the search box; the query comes back to Learning.onNewIntent.
 */
class SearchListener implements View.OnClickListener {
    private final Learning learning;

    SearchListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.onSearchRequested();
    }
}
