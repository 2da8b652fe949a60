package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.DialogInterface;

/** Stops the test without results and goes back to the setup. */
class AbortDialogListener implements DialogInterface.OnClickListener {
    private final Test test;

    AbortDialogListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Test.cancelTimer(test);
        test.finish();
    }
}
