/*
 * A dialog button listener tied to an Install screen. A click dismisses the dialog, then starts
 * the purchase activity from that screen through an explicit intent.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.installation.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

/**
 * Yes to the premium information dialog: opens the purchase screen.
 */
public class PremiumInfoConfirmListener implements DialogInterface.OnClickListener {
    private final Install install;

    public PremiumInfoConfirmListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(install, BuyGooglePlay2025.class);
        // Install is not finished here, so backing out of the purchase screen returns to the
        // install screen.
        install.startActivity(intent);
    }
}
