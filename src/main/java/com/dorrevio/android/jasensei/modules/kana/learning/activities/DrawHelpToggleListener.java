package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;

/**
 * Shows or hides the shown kana under the practice drawing.
 */
class DrawHelpToggleListener implements View.OnClickListener {
    private final Learning learning;

    DrawHelpToggleListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        showHelp(learning);
    }

    /** With the help button on, the shown kana (in the current writing) goes under the drawing. */
    static void showHelp(Learning learning) {
        if (learning.drawHelpButton.isChecked() && learning.currentKana != null) {
            learning.drawSurface.setHelpText(learning.kanaMode.equals("hiragana") ? learning.currentKana.getHiragana() : learning.currentKana.getKatakana());
        } else {
            learning.drawSurface.setHelpText(null);
        }
    }
}
