/*
 * Opens the test's abort dialog on a tap; what stopping or resuming does is decided by that
 * dialog.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Asks whether to stop the test.
 */
class AbortButtonListener implements View.OnClickListener {
    private final Test test;

    AbortButtonListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.showAbortDialog();
    }
}
