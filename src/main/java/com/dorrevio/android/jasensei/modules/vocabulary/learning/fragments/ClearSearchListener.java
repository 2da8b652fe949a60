package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;

/** Clears the search text, which lists the chosen list again. */
class ClearSearchListener implements View.OnClickListener {
    private final LearningFragment fragment;

    ClearSearchListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEditText.setText("");
    }
}
