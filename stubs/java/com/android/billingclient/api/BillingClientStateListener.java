// Stand-in for Google Play Billing's BillingClientStateListener, which no registry here serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
