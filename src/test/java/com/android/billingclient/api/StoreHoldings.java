package com.android.billingclient.api;

import org.json.JSONException;

/** Gives the billing stand-in the purchases that the store holds for the user of a test. */
public final class StoreHoldings {

    private StoreHoldings() {
    }

    public static void own(String purchaseJson) throws JSONException {
        BillingClient.ownedPurchases.add(new Purchase(purchaseJson, ""));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
