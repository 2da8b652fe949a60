/*
 * Passes a tap on the start button to the setup screen's static start method; all the work happens
 * there.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.view.View;

/**
 * Saves the setup and starts the test.
 */
class StartClickListener implements View.OnClickListener {
    private final Setup setup;

    StartClickListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        Setup.startTest(setup);
    }
}
