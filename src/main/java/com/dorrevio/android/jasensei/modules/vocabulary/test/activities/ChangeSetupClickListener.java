/*
 * Click handler on the result screen that leaves reopening the test setup to the result activity's
 * openSetup.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.view.View;

/** Goes back to the test setup. */
class ChangeSetupClickListener implements View.OnClickListener {
    private final Result result;

    ChangeSetupClickListener(Result result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.openSetup();
    }
}
