/*
 * Click handler for the setup screen that hands that screen to the static Setup.startTest; the
 * clicked view is unused.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Saves the setup and starts the test.
 */
class StartTestListener implements View.OnClickListener {
    private final Setup setup;

    StartTestListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        Setup.startTest(setup);
    }
}
