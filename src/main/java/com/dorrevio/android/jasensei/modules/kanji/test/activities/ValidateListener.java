package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Checks the drawing against the kanji asked for.
 */
class ValidateListener implements View.OnClickListener {
    private final Test test;

    ValidateListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        Test.validateDrawing(test);
    }
}
