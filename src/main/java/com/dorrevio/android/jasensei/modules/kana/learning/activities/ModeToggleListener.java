/*
 * Forwards each tap straight to the Learning activity's toggleMode; the listener keeps no state
 * besides its reference to that activity.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;

/**
 * Switches between hiragana and katakana.
 */
class ModeToggleListener implements View.OnClickListener {
    private final Learning learning;

    ModeToggleListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.toggleMode();
    }
}
