/*
 * Click handler for the test screen that only forwards to the test's showAbortDialog; the clicked
 * view is ignored.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Asks whether to leave the test.
 */
class AbortClickListener implements View.OnClickListener {
    private final Test test;

    AbortClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.showAbortDialog();
    }
}
