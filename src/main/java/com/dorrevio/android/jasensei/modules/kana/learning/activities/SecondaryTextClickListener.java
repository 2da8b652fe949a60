/*
 * Plays the current kana's sound by its id when the secondary text is tapped, as the main text
 * does; with no kana chosen yet, nothing plays.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;

/**
 * Plays the sound of the shown two-part kana.
 */
class SecondaryTextClickListener implements View.OnClickListener {
    private final Learning learning;

    SecondaryTextClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        if (learning.currentKana != null) {
            learning.playKanaSound(learning.currentKana.getId());
        }
    }
}
