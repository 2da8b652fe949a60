/*
 * Calls removeLastStroke on the test's drawing area, so only the newest stroke is undone and
 * earlier strokes stay.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Erases the last stroke drawn.
 */
class EraseOneClickListener implements View.OnClickListener {
    private final Test test;

    EraseOneClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.drawingArea.removeLastStroke();
    }
}
