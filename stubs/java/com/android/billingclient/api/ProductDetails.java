// Stand-in for Google Play Billing's ProductDetails, which no registry here serves.
// Like the real class it reads its fields from the details' JSON; the stand-in BillingClient
// writes that JSON from the product that the app asks for (it knows no store listing).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {

    private final String jsonString;
    private final JSONObject parsedJson;

    ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.parsedJson = new JSONObject(jsonString);
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    public String getProductType() {
        return parsedJson.optString("type");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getName() {
        return parsedJson.optString("name");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject offer;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.offer = offer;
        }

        public String getFormattedPrice() {
            return offer.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return offer.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return offer.optString("priceCurrencyCode");
        }

        public String getOfferToken() {
            String token = offer.optString("offerIdToken");
            return token.isEmpty() ? null : token;
        }
    }
}
