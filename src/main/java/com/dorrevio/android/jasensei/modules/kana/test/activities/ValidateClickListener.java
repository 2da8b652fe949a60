/*
 * Click handler that only calls validateDrawing on the test it holds; the clicked view is ignored.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Checks the strokes drawn.
 */
class ValidateClickListener implements View.OnClickListener {
    private final Test test;

    ValidateClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.validateDrawing();
    }
}
