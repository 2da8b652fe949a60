package com.dorrevio.android.jasensei.modules.options.activities;

import com.dorrevio.android.jasensei.utils.protection.licensing.LicenseChecker;
import com.dorrevio.android.jasensei.utils.protection.licensing.LicensePolicy;

/**
 * Licence policy of the options screen: access is allowed only after the store answered LICENSED
 * to the last check.
 */
public class OptionsLicensePolicy implements LicensePolicy {

    private int lastResponse = LicenseChecker.RETRY;

    public OptionsLicensePolicy(OptionsMenu menu) {
        // The policy keeps its state itself; the screen is only its owner.
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LicenseChecker.LICENSED;
    }
}
