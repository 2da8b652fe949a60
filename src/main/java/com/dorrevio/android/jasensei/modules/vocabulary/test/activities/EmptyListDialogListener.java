package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.DialogInterface;

/** Too few words for a test: back to the setup. */
class EmptyListDialogListener implements DialogInterface.OnClickListener {
    private final Test test;

    EmptyListDialogListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        test.finish();
    }
}
