/*
 * On a tap, asks the test's drawing area to clear every stroke of the current drawing.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Erases the whole drawing.
 */
class EraseAllListener implements View.OnClickListener {
    private final Test test;

    EraseAllListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.drawingArea.clearDrawing();
    }
}
