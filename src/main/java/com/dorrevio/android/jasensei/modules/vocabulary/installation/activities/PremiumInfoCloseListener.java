/*
 * A dialog button listener built with the Install screen, like the other dialog listeners in this
 * package. A click dismisses its dialog and starts no activity.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.installation.activities;

import android.content.DialogInterface;

/**
 * Closes the premium information dialog; the install screen stays.
 */
public class PremiumInfoCloseListener implements DialogInterface.OnClickListener {
    private final Install install;

    public PremiumInfoCloseListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
