package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.DialogInterface;

/**
 * Back button of the "language not saved" dialog: closes the dialog, the user stays on the screen.
 */
public class BackDialogListener implements DialogInterface.OnClickListener {

    private final LanguageSetup activity;

    public BackDialogListener(LanguageSetup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
