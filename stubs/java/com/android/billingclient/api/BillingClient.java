// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which no registry here serves.
// It answers as a store with nothing bought: no purchases, product details for the products asked about
// (without a store listing), and every purchase flow ends cancelled by the user.
// Only a test may give it purchases, through the package-private list below from its own package.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Purchases that the store holds for this user; empty outside tests. */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Unlike the real client, which binds to the Play Store service, this one reports OK on the
     * main looper's next turn without any service, and it never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            } else {
                listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client was closed"));
            }
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        }
        // Every feature but product details comes back unsupported, subscriptions included, while
        // the real client asks Play.
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature is not supported: " + feature);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."), new ArrayList<>()));
            return;
        }
        // Purchases come from the static list, not from Play's record of the user's purchases.
        final List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."),
                    new QueryProductDetailsResult(new ArrayList<>(), new ArrayList<>())));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        // Each product asked for is answered, titled by its own id with an empty price, unlike the
        // real store listing. Only in-app products get an offer, so a subscription has none here.
        for (QueryProductDetailsParams.Product product : params.productList) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", product.productId);
                json.put("type", product.productType);
                json.put("title", product.productId);
                json.put("name", product.productId);
                json.put("description", "");
                if (ProductType.INAPP.equals(product.productType)) {
                    JSONObject offer = new JSONObject();
                    offer.put("formattedPrice", "");
                    offer.put("offerIdToken", product.productType + ":" + product.productId);
                    json.put("oneTimePurchaseOfferDetails", offer);
                }
                details.add(new ProductDetails(json.toString()));
            } catch (JSONException e) {
                unfetched.add(new UnfetchedProduct(product.productId, product.productType, BillingResponseCode.ERROR));
            }
        }
        final QueryProductDetailsResult queryResult = new QueryProductDetailsResult(details, unfetched);
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), queryResult));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.skuType);
                json.put("title", sku);
                json.put("description", "");
                json.put("price", "");
                details.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                // a sku that cannot be written is left out, as the store leaves out unknown skus
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity and params go unused, and no purchase screen opens as it would with the real
     * client.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        }
        // the flow opens, and the user leaves it without buying
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.")));
            return;
        }
        boolean known = false;
        // Tokens count as owned only if they are in the static list, and a match does not mark the
        // purchase acknowledged as Play would.
        for (Purchase purchase : ownedPurchases) {
            known |= params.getPurchaseToken().equals(purchase.getPurchaseToken());
        }
        final BillingResult answer = known ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both overloads ignore pending purchases, and build does not demand them as the real
         * builder does.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
