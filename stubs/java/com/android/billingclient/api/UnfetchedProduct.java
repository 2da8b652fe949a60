// Stand-in for Google Play Billing's UnfetchedProduct, which no registry here serves.
package com.android.billingclient.api;

/**
 * Id, type and status of a product not fetched.
 */
public final class UnfetchedProduct {

    private final String productId;
    private final String productType;
    private final int statusCode;

    UnfetchedProduct(String productId, String productType, int statusCode) {
        this.productId = productId;
        this.productType = productType;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
