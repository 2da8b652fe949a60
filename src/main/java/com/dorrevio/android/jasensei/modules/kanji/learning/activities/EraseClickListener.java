/*
 * Erase button handler: it empties the drawing pad's strokes and the stroke in progress, while any
 * model character stays shown.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.view.View;

/**
 * Erases the drawing pad.
 */
class EraseClickListener implements View.OnClickListener {
    private final Learning learning;

    EraseClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        learning.drawingView.clear();
    }
}
