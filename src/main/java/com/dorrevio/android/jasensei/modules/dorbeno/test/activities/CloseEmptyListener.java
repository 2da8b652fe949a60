package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.DialogInterface;

/**
 * The button of the "not enough phrases" dialog: back to the setup screen.
 */
class CloseEmptyListener implements DialogInterface.OnClickListener {
    private final Test test;

    CloseEmptyListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        test.finish();
    }
}
