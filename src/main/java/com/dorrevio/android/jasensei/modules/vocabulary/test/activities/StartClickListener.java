/*
 * Click handler on the setup screen that leaves starting the test to the setup activity's
 * startTest.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Starts the test with the chosen settings. */
class StartClickListener implements View.OnClickListener {
    private final Setup setup;

    StartClickListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        setup.startTest();
    }
}
