package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.content.DialogInterface;

/**
 * Stops the test without saving it and goes back to its setup.
 */
class AbortListener implements DialogInterface.OnClickListener {
    private final Test test;

    AbortListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Test.cancelTimer(test);
        dialog.dismiss();
        test.finish();
    }
}
