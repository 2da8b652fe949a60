// Stand-in for the store's licence verification library (Google Play Licensing, LVL), which no registry
// here serves. It cannot reach the store's licensing service, so it never grants: the callback gets
// ERROR_INVALID_PUBLIC_KEY when no public key was given, else ERROR_NOT_MARKET_MANAGED.
package com.dorrevio.android.jasensei.utils.protection.licensing;

import android.content.Context;

public class LicenseChecker {

    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;

    public static final int ERROR_INVALID_PACKAGE_NAME = 1;
    public static final int ERROR_NON_MATCHING_UID = 2;
    public static final int ERROR_NOT_MARKET_MANAGED = 3;
    public static final int ERROR_CHECK_IN_PROGRESS = 4;
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;
    public static final int ERROR_MISSING_PERMISSION = 6;

    private Context context;
    private String publicKey;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    /**
     * Keeps the store's public key (Base64) that the answers are verified with.
     */
    public void start(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Asks the store whether this install is licensed; the answer goes to the callback.
     */
    public void checkLicense(LicenseCheckerCallback callback) {
        if (context == null || publicKey == null || publicKey.length() == 0) {
            callback.applicationError(ERROR_INVALID_PUBLIC_KEY);
        } else {
            callback.applicationError(ERROR_NOT_MARKET_MANAGED);
        }
    }

    /**
     * Releases the checker; a later checkLicense answers ERROR_INVALID_PUBLIC_KEY.
     */
    public void dispose() {
        context = null;
        publicKey = null;
    }
}
