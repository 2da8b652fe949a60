package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.DialogInterface;

/**
 * Too few kana for a test: closes the alert and the test.
 */
class BackDialogListener implements DialogInterface.OnClickListener {
    private final Test test;

    BackDialogListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        test.finish();
    }
}
