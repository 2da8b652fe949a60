/*
 * Click handler for the Result screen that calls returnToSetup on the result it was built with,
 * and nothing more.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

/**
 * Goes back to the test setup.
 */
class ChangeSetupListener implements View.OnClickListener {
    private final Result result;

    ChangeSetupListener(Result result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.returnToSetup();
    }
}
