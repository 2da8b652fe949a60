/*
 * Clears every stroke on the Learning screen's drawing surface. Any help text shown stays, because
 * clear leaves it alone.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;

/**
 * Erases the practice drawing.
 */
class DrawEraseListener implements View.OnClickListener {
    private final Learning learning;

    DrawEraseListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.drawSurface.clear();
    }
}
