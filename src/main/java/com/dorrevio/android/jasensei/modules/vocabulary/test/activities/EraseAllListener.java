/*
 * Click handler that wipes the whole canvas of the test's drawing view through clearDrawing.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Erases every stroke drawn. */
class EraseAllListener implements View.OnClickListener {
    private final Test test;

    EraseAllListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.drawingView.clearDrawing();
    }
}
