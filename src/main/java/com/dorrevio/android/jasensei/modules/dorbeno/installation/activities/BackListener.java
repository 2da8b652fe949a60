package com.dorrevio.android.jasensei.modules.dorbeno.installation.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The button of the "no internet connection" dialog: leaves the install screen for the module's menu.
 */
public class BackListener implements DialogInterface.OnClickListener {
    private final Install install;

    public BackListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(install, install.menuActivity);
        install.startActivity(intent);
        install.finish();
    }
}
