/*
 * Holds the Learning screen it was built with and forwards each click to the static
 * Learning.toggleSearch for that screen.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;

/** Shows or hides the search panel. */
class SearchClickListener implements View.OnClickListener {
    private final Learning learning;

    SearchClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        Learning.toggleSearch(learning);
    }
}
