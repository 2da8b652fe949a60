package com.dorrevio.android.jasensei.modules.options.activities;

import app.apk.LicenseReporter;

import com.dorrevio.android.jasensei.utils.protection.licensing.LicenseChecker;
import com.dorrevio.android.jasensei.utils.protection.licensing.LicenseCheckerCallback;

/**
 * Answer of the licence check started from the options screen: the answer goes to the screen's
 * policy, and a refusal or an error is added to the reported licence errors.
 */
public class LicenseCheckListener implements LicenseCheckerCallback {

    private final OptionsMenu menu;

    public LicenseCheckListener(OptionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void allow(int reason) {
        menu.licensePolicy.processServerResponse(LicenseChecker.LICENSED);
    }

    @Override
    public void dontAllow(int reason) {
        menu.licensePolicy.processServerResponse(reason);
        LicenseReporter.reportLicenseError("dontAllow", reason);
    }

    @Override
    public void applicationError(int errorCode) {
        LicenseReporter.reportLicenseError("applicationError", errorCode);
    }
}
