/*
 * Dialog button handler that shows the premium offer through JaSenseiApplication, using the
 * Install activity as context. It neither dismisses the dialog nor finishes the install screen.
 */
package com.dorrevio.android.jasensei.modules.adjectives.installation.activities;

import android.content.DialogInterface;
import com.dorrevio.android.jasensei.JaSenseiApplication;

/**
 * Answers yes to the premium information dialog with the premium offer.
 */
public class PremiumInfoAcceptListener implements DialogInterface.OnClickListener {
    private final Install install;

    public PremiumInfoAcceptListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JaSenseiApplication.showPremiumOffer(install);
    }
}
