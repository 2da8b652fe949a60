package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.DialogInterface;

/**
 * The button of the "internet required" dialog: speaking mode cannot be used, so the answering
 * mode goes back to self validation.
 */
class WarningBackListener implements DialogInterface.OnClickListener {
    private final Setup setup;

    WarningBackListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        setup.answeringModeSpinner.setSelection(0);
    }
}
