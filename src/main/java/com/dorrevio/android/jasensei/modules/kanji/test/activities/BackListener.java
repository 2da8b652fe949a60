package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.content.DialogInterface;

/**
 * Leaves a test that has too few kanji to start, back to its setup.
 */
class BackListener implements DialogInterface.OnClickListener {
    private final Test test;

    BackListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        test.finish();
    }
}
