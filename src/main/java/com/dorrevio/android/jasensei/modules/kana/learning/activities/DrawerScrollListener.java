package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.widget.SlidingDrawer;

/**
 * When the drawing drawer has moved, the help under the drawing follows the shown kana.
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
        DrawHelpToggleListener.showHelp(learning);
    }
}
