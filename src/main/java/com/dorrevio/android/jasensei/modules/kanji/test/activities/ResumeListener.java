package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.content.DialogInterface;

/**
 * Closes the abort dialog and goes on with the test.
 */
class ResumeListener implements DialogInterface.OnClickListener {
    private final Test test;

    ResumeListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
