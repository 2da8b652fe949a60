// Stand-in for Google Play Billing's QueryProductDetailsResult (Billing 8), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

/**
 * Pairs the fetched product details with the products that were not fetched.
 */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;
    private final List<UnfetchedProduct> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
