/*
 * Click listener that hands the search bar toggle to LearningFragment's static toggleSearchLayout,
 * with the fragment it was given.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;

/** Shows or hides the search bar. */
class SearchClickListener implements View.OnClickListener {
    private final LearningFragment fragment;

    SearchClickListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LearningFragment.toggleSearchLayout(fragment);
    }
}
