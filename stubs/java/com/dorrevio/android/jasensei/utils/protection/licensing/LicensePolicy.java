// Stand-in for the store's licence verification library (Google Play Licensing, LVL), which no registry
// here serves: the policy that turns the store's answers into an access decision.
package com.dorrevio.android.jasensei.utils.protection.licensing;

public interface LicensePolicy {

    /**
     * Records an answer (LicenseChecker.LICENSED, NOT_LICENSED or RETRY).
     */
    void processServerResponse(int response);

    boolean allowAccess();
}
