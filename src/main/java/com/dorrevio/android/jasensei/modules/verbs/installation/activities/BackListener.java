package com.dorrevio.android.jasensei.modules.verbs.installation.activities;

import android.content.DialogInterface;

/**
 * Leaves the install screen when it cannot go on, back to the module menu.
 */
public class BackListener implements DialogInterface.OnClickListener {
    private final Install install;

    public BackListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        install.finish();
    }
}
