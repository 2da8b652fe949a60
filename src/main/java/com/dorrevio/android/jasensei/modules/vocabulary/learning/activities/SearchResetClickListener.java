package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;

/** Clears the search text, which lists the chosen theme again. */
class SearchResetClickListener implements View.OnClickListener {
    private final Learning learning;

    SearchResetClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.searchText.setText("");
    }
}
