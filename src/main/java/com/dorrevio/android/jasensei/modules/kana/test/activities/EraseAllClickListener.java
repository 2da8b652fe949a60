/*
 * Calls clearDrawing on the test's drawing area, the same reset that a timed-out or disagreed
 * drawing question gets.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Erases every stroke drawn.
 */
class EraseAllClickListener implements View.OnClickListener {
    private final Test test;

    EraseAllClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.drawingArea.clearDrawing();
    }
}
