package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.view.View;

/**
 * Shows or hides the current kanji as a model under the drawing pad.
 */
class HelpToggleListener implements View.OnClickListener {
    private final Learning learning;

    HelpToggleListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.drawingView.setHelpKanji(learning.helpToggle.isChecked() && learning.currentKanji != null ? learning.currentKanji.getKanji() : null);
    }
}
