package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.widget.SlidingDrawer;

/**
 * When the drawing drawer has moved, the pad is brought to front with the model of the current
 * kanji when help is on.
 */
class DrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {
    private final Learning learning;

    DrawerScrollListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onScrollStarted() {
    }

    @Override
    public void onScrollEnded() {
        learning.drawingView.bringToFront();
        learning.drawingView.setHelpKanji(learning.helpToggle.isChecked() && learning.currentKanji != null ? learning.currentKanji.getKanji() : null);
    }
}
