/*
 * Dialog button handler that hands the Install activity to JaSenseiApplication.showPremiumOffer,
 * so the offer opens from the install screen.
 */
package com.dorrevio.android.jasensei.modules.numbers.installation.activities;

import android.content.DialogInterface;
import com.dorrevio.android.jasensei.JaSenseiApplication;

/**
 * Answers yes to the premium information dialog with the premium offer.
 */
public class PremiumInfoConfirmListener implements DialogInterface.OnClickListener {
    private final Install install;

    public PremiumInfoConfirmListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The install activity serves as the context, and which button fired is not checked.
        JaSenseiApplication.showPremiumOffer(install);
    }
}
