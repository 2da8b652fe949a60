package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.DialogInterface;

/** Closes the abort dialog and goes on with the test. */
class ResumeDialogListener implements DialogInterface.OnClickListener {
    private final Test test;

    ResumeDialogListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
