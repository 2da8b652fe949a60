package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.DialogInterface;

/**
 * Leaves the test: the timer is stopped and the test closed, back to the setup.
 */
class ConfirmAbortListener implements DialogInterface.OnClickListener {
    private final Test test;

    ConfirmAbortListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        test.cancelTimer();
        dialog.dismiss();
        test.finish();
    }
}
