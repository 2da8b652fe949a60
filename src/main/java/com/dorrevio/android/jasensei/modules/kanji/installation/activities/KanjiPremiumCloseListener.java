/*
 * Negative button of the premium information dialog. It only dismisses the dialog; the stored
 * Install reference is not read by this handler.
 */
package com.dorrevio.android.jasensei.modules.kanji.installation.activities;

import android.content.DialogInterface;

/**
 * Closes the premium information dialog; the install screen stays.
 */
public class KanjiPremiumCloseListener implements DialogInterface.OnClickListener {
    private final Install install;

    public KanjiPremiumCloseListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
