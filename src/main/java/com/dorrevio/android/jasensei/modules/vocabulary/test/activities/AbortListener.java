/*
 * Click handler that leaves the abort decision to the test activity's own dialog; the test keeps
 * running until it is answered.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Asks whether to stop the test. */
class AbortListener implements View.OnClickListener {
    private final Test test;

    AbortListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.showAbortDialog();
    }
}
