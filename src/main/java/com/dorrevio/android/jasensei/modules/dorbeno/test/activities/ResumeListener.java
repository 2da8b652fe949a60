package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.DialogInterface;

/**
 * "Resume" in the stop dialog: the quiz goes on.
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
