// Stand-in for Google Play Billing's ProductDetailsResponseListener, which no registry here serves.
// Billing 8 answers with a QueryProductDetailsResult; Billing 5-7 answered with the list itself.
// The app has listeners of both kinds, so both are here and the newer one hands its list to the older one.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    default void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
    }

    default void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // a Billing 8 listener overrides the method above and never reaches this one
    }
}
