// Stand-in for the store's licence verification library (Google Play Licensing, LVL), which no registry
// here serves: the callback of LicenseChecker.checkLicense.
package com.dorrevio.android.jasensei.utils.protection.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
