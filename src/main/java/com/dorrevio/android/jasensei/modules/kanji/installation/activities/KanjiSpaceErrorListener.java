package com.dorrevio.android.jasensei.modules.kanji.installation.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The button of the "not enough free space" dialog: leaves the install screen for the module's menu.
 */
public class KanjiSpaceErrorListener implements DialogInterface.OnClickListener {
    private final Install install;

    public KanjiSpaceErrorListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(install, install.targetActivity);
        install.startActivity(intent);
        install.finish();
    }
}
