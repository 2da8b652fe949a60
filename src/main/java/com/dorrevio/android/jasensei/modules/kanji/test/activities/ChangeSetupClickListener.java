package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.content.Intent;
import android.view.View;

/**
 * Goes back to the setup of the test.
 */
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
