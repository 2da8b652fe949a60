/*
 * On a tap, asks the test's drawing area to drop its last stroke, one stroke per tap.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Erases the last stroke drawn.
 */
class EraseOneListener implements View.OnClickListener {
    private final Test test;

    EraseOneListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.drawingArea.removeLastStroke();
    }
}
