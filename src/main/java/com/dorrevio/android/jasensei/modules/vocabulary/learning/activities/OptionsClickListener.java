/*
 * Holds the Learning screen it was built with and forwards each click to the static
 * Learning.toggleOptions for that screen.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.view.View;

/** Shows or hides the display options panel. */
class OptionsClickListener implements View.OnClickListener {
    private final Learning learning;

    OptionsClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        Learning.toggleOptions(learning);
    }
}
