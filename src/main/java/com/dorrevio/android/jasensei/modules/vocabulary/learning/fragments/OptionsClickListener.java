/*
 * Click listener that hands the show-or-hide work to LearningFragment's static
 * toggleOptionsLayout, passing the fragment it was built with.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.view.View;

/** Shows or hides the display options. */
class OptionsClickListener implements View.OnClickListener {
    private final LearningFragment fragment;

    OptionsClickListener(LearningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LearningFragment.toggleOptionsLayout(fragment);
    }
}
