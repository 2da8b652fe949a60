/*
 * Shows a purchase screen for either the premium item or one content module and drives a Google
 * Play Billing purchase for it. onCreate reads the product id, selected module and reset flag from
 * the intent, then setupPremiumState syncs account purchases, may switch to the deal product, and
 * either jumps to ThanksForBuying or opens a billing connection. Once connected, owned purchases
 * are queried; if the product is not licensed, its product or SKU details are queried to fill the
 * buy button and are kept in productDetails or skuDetails, which BillingFlowTask later hands to
 * launchBillingFlow. Purchases from both the query and the purchase flow pass through
 * processPurchase, which verifies, acknowledges and stores them. Several AsyncTasks are run with
 * get(), so those steps wait for their network results before the caller continues.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import app.apk.LicenseReporter;
import app.export.RemoteManager;
import app.base.BaseActivity;
import com.google.common.collect.ImmutableList;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;

import app.htmlpage.HtmlPageBuilder;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.content.ContentItem;
import app.content.LicenseManager;
import app.content.ModuleCatalog;
import app.prefs.AppPreferences;
import deals.PremiumDeal;
import deals.StoreLicenses;
import app.webpage.BootstrapPage;
import analytics.AnalyticsEvents;
import app.display.AssetUtils;
import app.display.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all five billing listener interfaces so the activity itself receives every callback;
 * the client built in startBillingConnection registers this instance both as purchases-updated
 * listener and as connection state listener.
 */
public class BuyGooglePlay2021 extends BaseActivity implements PurchasesUpdatedListener,
        PurchasesResponseListener, SkuDetailsResponseListener, ProductDetailsResponseListener,
        BillingClientStateListener {

    /**
     * Raw list from the last onSkuDetailsResponse, stored whatever the response code.
     * BillingFlowTask checks it before productDetails, so when both are set the SKU path is used.
     */
    public List skuDetails = null;
    /**
     * Raw list from the last onProductDetailsResponse, stored whatever the response code;
     * BillingFlowTask reads it only when skuDetails is null.
     */
    public List productDetails = null;
    /**
     * Counts reconnect attempts made from onBillingServiceDisconnected. This class only increments
     * it, so one activity instance reconnects from that callback at most three times before
     * showing the unavailable dialog.
     */
    public int retryCount = 0;
    /**
     * Product being sold. A non-empty GOOGLE_BILLING_PRODUCT_ID extra replaces it, and
     * setupPremiumState may switch it to the deal id. Detail queries, license checks and the
     * button click all read it, so it must hold its final value before startBillingConnection
     * runs.
     */
    public String productId = "jasensei_premium";

    public RelativeLayout rootLayout;
    public WebView featuresWebView;
    public ContentLoadingProgressBar loadingProgressBar;
    public Button premiumBuyButton;
    public RelativeLayout premiumItemArea;
    public TextView premiumDescription;
    public WebView featuresWebViewSecondary;
    public TextView singleItemText;
    /**
     * Module looked up from SELECTED_MODULE_ID; stays null when the extra is absent. It supplies
     * the title in showSingleItemView and the module license check in setupPremiumState.
     */
    public ContentItem selectedModule = null;
    /**
     * Set from FORCE_RESET_ACCESS. When true, setupPremiumState wipes stored licenses and the
     * premium flag before refreshing them, and onQueryPurchasesResponse additionally consults
     * isPremium.
     */
    public boolean forceResetAccess = false;
    /**
     * When true, DealCheckTask returns false without any network call; nothing in this class
     * changes it from false.
     */
    public boolean dealFetchDisabled = false;

    /**
     * Built in startBillingConnection and set to null on disconnect. isFeatureSupported
     * dereferences it directly, so that method may only run after a client has been built.
     */
    public BillingClient billingClient;

    /**
     * Task handles are kept so onPause can cancel them.
     */
    public AccountDataTask accountDataTask;
    public DealCheckTask dealCheckTask;
    public BillingFlowTask billingFlowTask;
    public ObfuscatedPreferences licenseChecker;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the three intent extras, binds the views, then starts the premium setup only when a
     * network is available. The buy button is wired last and starts a fresh BillingFlowTask on
     * each press.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty extra keeps the default premium id; only a non-empty string replaces it.
        if (getIntent() != null && getIntent().getStringExtra("GOOGLE_BILLING_PRODUCT_ID") != null) {
            String productIdExtra = getIntent().getStringExtra("GOOGLE_BILLING_PRODUCT_ID");
            if (productIdExtra.length() > 0) {
                productId = productIdExtra;
            }
        }

        // -1 is the default for a missing extra, so any id of 0 or more triggers a catalog lookup.
        if (getIntent() != null && getIntent().getIntExtra("SELECTED_MODULE_ID", -1) > -1) {
            int selectedModuleId = getIntent().getIntExtra("SELECTED_MODULE_ID", -1);
            ModuleCatalog db = new ModuleCatalog(this);
            selectedModule = db.getModule(selectedModuleId);
        }

        if (getIntent() != null && getIntent().getBooleanExtra("FORCE_RESET_ACCESS", false)) {
            forceResetAccess = getIntent().getBooleanExtra("FORCE_RESET_ACCESS", false);
        }

        // Views are bound before setupPremiumState runs, because that method shows the progress
        // bar and toggles view visibility.
        setContentView(R.layout.fragment_main_pro_features);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        featuresWebView = (WebView) findViewById(R.id.features_webview);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loading_progressbar);
        premiumBuyButton = (Button) findViewById(R.id.item_premium_buy);
        premiumItemArea = (RelativeLayout) findViewById(R.id.item_premium_area);
        premiumDescription = (TextView) findViewById(R.id.item_premium_description);
        featuresWebViewSecondary = (WebView) findViewById(R.id.features_webview);
        singleItemText = (TextView) findViewById(R.id.features_single_item);

        // Material button theming
        if (!UiUtils.isAtLeastLollipop()) {
            // Below Lollipop the button colours are set by hand instead of coming from Material
            // theming.
            premiumBuyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ja_white));
            premiumBuyButton.setTextColor(ContextCompat.getColor(this, R.color.ja_dark_blue));
        }

        // Check internet connectivity first
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            // Connectivity OK
            setupPremiumState();
        } else {
            // The dialog cannot be cancelled; its only button returns to the main menu and
            // finishes this activity.
            showNoInternetDialog();
        }

        featuresWebView.setBackgroundColor(Color.TRANSPARENT);

        // Each press cancels any earlier BillingFlowTask and starts a new one with the productId
        // current at click time, so a deal id chosen in setupPremiumState is the one billed.
        premiumBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JaSenseiApplication.isNetworkAvailable(BuyGooglePlay2021.this)) {
                    // Check the billing flow task and cancel it if running
                    if (billingFlowTask != null) {
                        billingFlowTask.cancel(true);
                    }
                    billingFlowTask = new BillingFlowTask(productId);
                    billingFlowTask.execute();
                } else {
                    showNoInternetDialog();
                }
            }
        });
    }

    /**
     * Cancels every outstanding task when the screen loses focus. BillingFlowTask skips all of its
     * UI-thread work once cancelled, so leaving the screen while it runs drops that purchase
     * launch.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cancel all background tasks
        if (dealCheckTask != null) {
            dealCheckTask.cancel(true);
        }
        if (accountDataTask != null) {
            accountDataTask.cancel(true);
        }
        if (billingFlowTask != null) {
            billingFlowTask.cancel(true);
        }
    }

    /**
     * The connection is ended only when the client reports ready; a client already dropped to null
     * by a disconnect is skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close the connection prior to finishing the activity
        if (billingClient != null && billingClient.isReady()) {
            Log.d("BuyGooglePlay2021", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Receives the outcome of a purchase launched by BillingFlowTask. On OK every returned
     * purchase goes through processPurchase before the license check, so storePurchase has run by
     * the time the check decides whether to leave for the thanks screen. Failure codes are either
     * logged or reported with a numeric code; codes not listed, such as ERROR, do nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        if (billingResult == null) {
            Log.wtf("BuyGooglePlay2021", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A null list with an OK code is only logged and the screen stays as it is.
                if (purchasesList != null) {
                    for (Purchase purchase : purchasesList) {
                        processPurchase(purchase);
                    }

                    // Finish activity if product was bought
                    if (StoreLicenses.checkLicense(BuyGooglePlay2021.this, productId)) {
                        startThanksActivity();
                    }
                } else {
                    Log.d("BuyGooglePlay2021", "onPurchasesUpdated: null purchase list");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("BuyGooglePlay2021", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                LicenseReporter.reportLicenseError("activation", 11);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                LicenseReporter.reportLicenseError("activation", 12);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                LicenseReporter.reportLicenseError("activation", 13);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("BuyGooglePlay2021", "onPurchasesUpdated: The user already owns this item");
                break;
        }
    }

    /**
     * Called with the owned in-app purchases after queryPurchases. Purchases are processed first
     * so they are stored before checkLicense runs. When the product is not licensed, details are
     * queried; with forceResetAccess, isPremium (cleared in setupPremiumState and set again by
     * processPurchase for premium ids) can still send the user to the thanks screen.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The list is iterated without a null check, so the billing library must supply a non-null
        // list here.
        for (Purchase purchase : purchases) {
            processPurchase(purchase);
        }

        // Finish activity if product is already bought otherwise check for details
        if (StoreLicenses.checkLicense(this, productId)) {
            startThanksActivity();
        } else {
            if (forceResetAccess) {
                if (JaSenseiApplication.isPremium(this)) {
                    startThanksActivity();
                } else {
                    // isFeatureSupported chooses the API: false uses the SKU details query, true
                    // the product details query; both responses end in matching callbacks that
                    // fill the buy button.
                    if (!isFeatureSupported()) {
                        querySkuDetails();
                    } else {
                        queryProductDetails();
                    }
                }
            } else {
                if (!isFeatureSupported()) {
                    querySkuDetails();
                } else {
                    queryProductDetails();
                }
            }
        }
    }

    /**
     * Fills the buy button from the product details whose id equals productId and reveals the
     * purchase area. The list is stored before the response code is checked, and BillingFlowTask
     * later reads it from productDetails.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult == null) {
            Log.wtf("BuyGooglePlay2021", "onProductDetailsResponse: null BillingResult");
            return;
        }

        productDetails = productDetailsList;

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Entries with any other id are skipped, so a reply without productId leaves the
                // button disabled and the spinner visible.
                for (final ProductDetails productDetail : (List<ProductDetails>) productDetails) {
                    if (productDetail != null) {
                        if (productDetail.getProductId().equals(productId)) {
                            String name = productDetail.getTitle();
                            // Remove the type of product at the end of the name
                            if (name.indexOf("(") > 0) {
                                name = name.substring(0, name.indexOf("("));
                            }
                            final String finalName = name;
                            // The worker thread only posts to the UI thread, so every view change
                            // below happens on the UI thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The formatted price comes from the one-time offer,
                                            // which is present for in-app products; for example
                                            // "Premium " and "4,99 €" yield "Premium  -  4,99 €".
                                            premiumBuyButton.setText(finalName + " -  " + productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                            premiumDescription.setText(productDetail.getDescription());
                                            premiumBuyButton.setEnabled(true);
                                            premiumItemArea.setVisibility(View.VISIBLE);
                                            loadingProgressBar.hide();
                                            // Fades the area in over 800 ms and sets it visible
                                            // again when the animation ends.
                                            YoYo.with(Techniques.FadeIn).duration(800).onEnd(new YoYo.AnimatorCallback() {
                                                @Override
                                                public void call(Animator animator) {
                                                    premiumItemArea.setVisibility(View.VISIBLE);
                                                }
                                            }).playOn(premiumItemArea);
                                        }
                                    });
                                }
                            });
                            thread.start();
                            AnalyticsEvents.logViewItem(this, productId);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("BuyGooglePlay2021", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These three codes show the unavailable dialog and, lacking a break, also reach the
            // error log below.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showUnavailableDialog();
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("BuyGooglePlay2021", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("BuyGooglePlay2021", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Same work as onProductDetailsResponse using the older SKU details API, which
     * onQueryPurchasesResponse selects when isFeatureSupported is false. The result is kept in
     * skuDetails for BillingFlowTask.
     */
    @Deprecated
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf("BuyGooglePlay2021", "onSkuDetailsResponse: null BillingResult");
            return;
        }

        skuDetails = skuDetailsList;

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                for (final SkuDetails skuDetail : (List<SkuDetails>) skuDetails) {
                    if (skuDetail != null) {
                        // Only the SKU equal to productId updates the screen; others are ignored.
                        if (skuDetail.getSku().equals(productId)) {
                            String name = skuDetail.getTitle();
                            // Remove the type of product at the end of the name
                            if (name.indexOf("(") > 0) {
                                name = name.substring(0, name.indexOf("("));
                            }
                            final String finalName = name;
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getPrice already returns a formatted price string
                                            // including currency.
                                            premiumBuyButton.setText(finalName + " -  " + skuDetail.getPrice());
                                            premiumDescription.setText(skuDetail.getDescription());
                                            premiumBuyButton.setEnabled(true);
                                            premiumItemArea.setVisibility(View.VISIBLE);
                                            loadingProgressBar.hide();
                                            YoYo.with(Techniques.FadeIn).duration(800).onEnd(new YoYo.AnimatorCallback() {
                                                @Override
                                                public void call(Animator animator) {
                                                    premiumItemArea.setVisibility(View.VISIBLE);
                                                }
                                            }).playOn(premiumItemArea);
                                        }
                                    });
                                }
                            });
                            thread.start();
                            AnalyticsEvents.logViewItem(this, productId);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("BuyGooglePlay2021", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // As in the product path, these three codes show the dialog and then also reach the
            // error log.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showUnavailableDialog();
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("BuyGooglePlay2021", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("BuyGooglePlay2021", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Only an OK setup continues to queryPurchases; any other code is just logged and the spinner
     * keeps running.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("BuyGooglePlay2021", "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    /**
     * Disables the buy button and drops the client so no flow is launched on a dead connection,
     * then rebuilds it through startBillingConnection. With retryCount starting at 0, the first
     * three disconnects reconnect and raise it to 1, 2 and 3; the fourth shows the unavailable
     * dialog and reports code 1.
     */
    @Override
    public void onBillingServiceDisconnected() {
        if (premiumBuyButton != null) {
            premiumBuyButton.setEnabled(false);
        }
        if (billingClient != null) {
            billingClient = null;
        }
        // Retry connection whenever possible, up to 3 times
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            if (retryCount < 3) {
                startBillingConnection();
                retryCount = retryCount + 1;
            } else {
                showUnavailableDialog();
                LicenseReporter.reportLicenseError("activation", 1);
            }
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Non-cancelable warning whose single button goes to MainMenuActivity and finishes this
     * screen. It is not shown while the activity is finishing, since showing a dialog on a closing
     * window can fail.
     */
    public final void showNoInternetDialog() {
        AlertDialog.Builder noInternetBuyDialog = new AlertDialog.Builder(this);
        noInternetBuyDialog.setTitle(R.string.warning);
        noInternetBuyDialog.setMessage(R.string.buy_no_internet_connection);
        noInternetBuyDialog.setNeutralButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        noInternetBuyDialog.setCancelable(false);
        if (!isFinishing()) {
            noInternetBuyDialog.show();
        }
    }

    /**
     * Same pattern as the no-internet dialog, with the billing-unavailable message; used for
     * connection retries exhausted, unavailable detail queries and a failed license key fetch.
     */
    public final void showUnavailableDialog() {
        AlertDialog.Builder unavailableBuyDialog = new AlertDialog.Builder(this);
        unavailableBuyDialog.setTitle(R.string.warning);
        unavailableBuyDialog.setMessage(R.string.buy_google_billing_service_unavailable);
        unavailableBuyDialog.setNeutralButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        unavailableBuyDialog.setCancelable(false);
        if (!isFinishing()) {
            unavailableBuyDialog.show();
        }
    }

    /**
     * Shows the purchase's order id inside the pending-purchase message, then offers only the way
     * back to the main menu.
     */
    public final void showPendingPurchaseDialog(Purchase purchase) {
        AlertDialog.Builder pendingPurchaseDialog = new AlertDialog.Builder(this);
        pendingPurchaseDialog.setTitle(R.string.warning);
        pendingPurchaseDialog.setMessage(getString(R.string.google_billing_pending_purchase_info, purchase.getOrderId()));
        pendingPurchaseDialog.setNeutralButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        pendingPurchaseDialog.setCancelable(false);
        if (!isFinishing()) {
            pendingPurchaseDialog.show();
        }
    }

    /**
     * Closing this dialog leads to the thanks screen. The premium flag is set even when the dialog
     * is not shown because the activity is finishing.
     */
    public final void showAlreadyBoughtDialog() {
        AlertDialog.Builder alreadyBoughtDialog = new AlertDialog.Builder(this);
        alreadyBoughtDialog.setTitle(R.string.warning);
        alreadyBoughtDialog.setMessage(R.string.buy_module_already_bought);
        alreadyBoughtDialog.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show thanks for buying activity
                startThanksActivity();
            }
        });
        alreadyBoughtDialog.setCancelable(false);
        if (!isFinishing()) {
            alreadyBoughtDialog.show();
        }

        JaSenseiApplication.setPremium(this, true);
    }

    /**
     * Runs once from onCreate while online. It optionally resets local licenses, syncs module
     * licenses from the account, picks the premium or deal id, loads the features page or
     * single-item view, then either leaves for the thanks screen or starts billing. The account
     * and deal tasks are awaited with get(), so each network call completes before the next step.
     */
    public final void setupPremiumState() {
        loadingProgressBar.show();

        // Reset the stored access before refreshing it
        if (forceResetAccess) {
            // Everything stored locally is cleared so the following sync and purchase query
            // rebuild it from the server and Play.
            Toast.makeText(this, R.string.store_updating_items, Toast.LENGTH_LONG).show();
            LicenseManager.clearLicenses(this);
            StoreLicenses.clearAllLicenses(this);
            JaSenseiApplication.setPremium(this, false);
        }

        // Get account data, modules that have been bought and update them
        accountDataTask = new AccountDataTask();
        try {
            JSONObject dataResponse = accountDataTask.execute().get();
            if (dataResponse != null) {
                // Parse JSON
                if (dataResponse.has("purchases")) {
                    // Clearing first means modules no longer listed by the account lose their
                    // license; a JSONException midway keeps the entries already activated and
                    // skips the rest.
                    LicenseManager.clearLicenses(this);
                    try {
                        JSONArray purchases = dataResponse.getJSONArray("purchases");
                        if (purchases.length() > 0) {
                            for (int i = 0; i < purchases.length(); i++) {
                                // Flag the module as bought
                                LicenseManager.activateLicense(this, (String) purchases.get(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only the default premium id is eligible for the deal and the features page; a module id
        // from the intent goes straight to the single-item view.
        if (productId.equals("jasensei_premium")) {
            // First attempt to find out if a deal is going on
            if (!JaSenseiApplication.isPremium(this)) {
                // A locally valid deal switches the id without a network request.
                if (PremiumDeal.isDealValid(this)) {
                    productId = "jasensei_premium_deal";
                } else {
                    // Check online for a deal
                    if (dealCheckTask != null) {
                        dealCheckTask.cancel(true);
                    } else {
                        dealCheckTask = new DealCheckTask();
                    }
                    // Stays false when the task is interrupted or fails, so the default premium id
                    // is kept.
                    boolean itsDeal = false;
                    try {
                        itsDeal = dealCheckTask.execute().get();
                        if (itsDeal) {
                            // Replace the default item by the deal item
                            productId = "jasensei_premium_deal";
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Load features webpage
            loadFeaturesPage();
            featuresWebView.getSettings().setJavaScriptEnabled(true);
        } else {
            // Show a single module item
            showSingleItemView();
        }

        // Connect the billing client after the purchase check if not already bought the item
        if (productId.equals("jasensei_premium") || productId.equals("jasensei_premium_deal")) {
            if (!StoreLicenses.checkLicense(this, "jasensei_premium") && !StoreLicenses.checkLicense(this, "jasensei_premium_deal")) {
                startBillingConnection();
            } else {
                // Finish activity if already bought
                startThanksActivity();
            }
        } else {
            // Single module
            if (StoreLicenses.checkLicense(this, productId) || (selectedModule != null && LicenseManager.isLicenseValid(this, selectedModule))) {
                // Finish activity if already bought
                startThanksActivity();
            } else {
                // Kick off regular billing flow if not bought yet
                startBillingConnection();
            }
        }
    }

    /**
     * Every already-owned path ends here; CLEAR_TOP removes activities above an existing
     * ThanksForBuying and finish closes this screen.
     */
    public final void startThanksActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, ThanksForBuying.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a new client for each call and stores it in billingClient; the outcome arrives in
     * onBillingSetupFinished or onBillingServiceDisconnected. enablePendingPurchases lets pending
     * purchases reach processPurchase. Offline, the no-internet dialog is shown and the spinner
     * hidden.
     */
    public void startBillingConnection() {
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            // Create the BillingClient then set this class as the listener
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            // Start the connection after initializing the billing client
            if (!billingClient.isReady()) {
                loadingProgressBar.show();
                billingClient.startConnection(this);
            }
        } else {
            showNoInternetDialog();
            loadingProgressBar.hide();
        }
    }

    /**
     * Returns true for any response other than FEATURE_NOT_SUPPORTED, including error codes.
     * Requires billingClient to be non-null.
     */
    public final boolean isFeatureSupported() {
        return billingClient.isFeatureSupported("fff")
                .getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
    }

    /**
     * Handles one purchase from either purchase callback. A PURCHASED item must pass
     * verifyPurchase, otherwise code 18 is reported and nothing is acknowledged or stored. PENDING
     * shows the waiting dialog; any other state is ignored.
     */
    public final void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(this, purchase)) {
                // Stop here because verification failed
                LicenseReporter.reportLicenseError("activation", 18);
                Log.e("BuyGooglePlay2021", "processPurchase: purchase object couldn't be verfied");
                return;
            }
            // Acknowledgement is asynchronous and its result is only logged; it is skipped when
            // the client has been dropped after a disconnect.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                if (acknowledgeParams != null) {
                    if (billingClient != null) {
                        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.d("BuyGooglePlay2021", "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        });
                    }
                }
            }

            // An empty order id is reported with code 4 and the purchase is not stored.
            if (purchase.getOrderId().length() > 0) {
                // storePurchase runs for every non-empty order id; thanks to && short-circuiting,
                // the premium flag and purchase event follow only when it succeeds and one of the
                // premium ids is among the SKUs.
                if (StoreLicenses.storePurchase(this, purchase) && (purchase.getSkus().contains("jasensei_premium") || purchase.getSkus().contains("jasensei_premium_deal"))) {
                    // Tracking purchase OK
                    LicenseReporter.reportLicenseError("activation", 3);
                    JaSenseiApplication.setPremium(this, true);
                    AnalyticsEvents.logPurchase(this, purchase.getPackageName());
                }
            } else {
                // Empty order id
                LicenseReporter.reportLicenseError("activation", 4);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Prompt the user to wait for his pending purchase to go through
            showPendingPurchaseDialog(purchase);
        }
    }

    public final boolean verifyPurchase(Context context, Purchase purchase) {
        boolean resultOk = false;
        String token = purchase.getDeveloperPayload();
        if (token == null || token.length() != 34) {
            // Fall back on the account identifier
            token = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        }
        if (token.length() > 0) {
            PurchaseVerifyTask purchaseVerifyTask = new PurchaseVerifyTask(context, purchase);
            try {
                resultOk = purchaseVerifyTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (!resultOk) {
                // Verification failed
                LicenseReporter.reportLicenseError("activation", 7);
            }
        } else {
            // No receipt means item bought before 01 Jan 2017
            if (purchase.getPurchaseTime() < 1483228800000L) {
                resultOk = true;
            }
        }
        return resultOk;
    }

    /**
     * Asks for owned in-app purchases, answered in onQueryPurchasesResponse. When the client is
     * not CONNECTED nothing is requested and the screen stays on the spinner.
     */
    public final void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e("BuyGooglePlay2021", "queryPurchases: BillingClient is not ready");
        }
        // Query for already purchased items
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            if (!isFeatureSupported()) {
                billingClient.queryPurchasesAsync("inapp", this);
            } else {
                billingClient.queryPurchasesAsync("inapp", this);
            }
        }
    }

    /**
     * Requests details for the single in-app productId; the answer arrives in
     * onProductDetailsResponse. Does nothing unless the client is CONNECTED.
     */
    public final void queryProductDetails() {
        Log.d("BuyGooglePlay2021", "queryProductDetails");
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            QueryProductDetailsParams.Product productList =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType("inapp")
                            .build();
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(ImmutableList.copyOf(new QueryProductDetailsParams.Product[]{productList})).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        }
    }

    /**
     * Older-API counterpart of queryProductDetails, answered in onSkuDetailsResponse; also skipped
     * unless CONNECTED.
     */
    public final void querySkuDetails() {
        Log.d("BuyGooglePlay2021", "querySkuDetails");
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            List skuList = new ArrayList();
            skuList.add(productId);
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType("inapp");
            billingClient.querySkuDetailsAsync(params.build(), this);
        }
    }

    /**
     * Switches to the multi-feature layout, hiding the single-item title. The features HTML is
     * read for the current app language, wrapped in a BootstrapPage that follows the night-mode
     * resource, and rendered into the web view.
     */
    public final void loadFeaturesPage() {
        featuresWebViewSecondary.setVisibility(View.VISIBLE);
        premiumDescription.setVisibility(View.VISIBLE);
        singleItemText.setVisibility(View.GONE);
        final String blank = AssetUtils.readLocalizedAsset("features_##", "##", AppPreferences.getLanguage(this), this);
        // Load webpage with features and a buy button
        BootstrapPage templateInfo = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder webView = new HtmlPageBuilder(templateInfo, "JA Sensei", "JA Sensei", "", blank);
        webView.setBaseName("sans_serif.css");
        // Forwards page console output to logcat; returning true marks each message as handled.
        featuresWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });
        featuresWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // A null base URL loads the rendered HTML directly as the page content.
        featuresWebView.loadDataWithBaseURL(null, webView.render(), "text/html", "UTF-8", null);
    }

    /**
     * With no selected module the layout is left unchanged.
     */
    public final void showSingleItemView() {
        if (selectedModule != null) {
            singleItemText.setText(selectedModule.getName());
            featuresWebViewSecondary.setVisibility(View.GONE);
            premiumDescription.setVisibility(View.GONE);
            singleItemText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports whether a deal is running by fetching remote messages and reading their boolean
     * "etat". A missing key throws JSONException and yields false, as do cancellation,
     * dealFetchDisabled and a null fetch result.
     */
    public class DealCheckTask extends AsyncTask<String, Void, Boolean> {

        public JSONObject jsonDealResults = null;

        protected Boolean doInBackground(String... info) {
            boolean resultOk = false;
            if (!isCancelled() && !dealFetchDisabled) {
                if (getApplicationContext() != null) {
                    jsonDealResults = RemoteManager.fetchMessages(getApplicationContext(), "dma9Gfe08qpd9nlMeZgE");
                    if (jsonDealResults != null) {
                        try {
                            if (jsonDealResults.getBoolean("etat")) {
                                resultOk = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return resultOk;
        }
    }

    /**
     * Fetches the license payload in the background; fetchLicenseKey awaits it with get(), and the
     * onLicenseKeyFetched hook has an empty body here.
     */
    public class LicenseKeyTask extends AsyncTask<String, Void, String> {

        public Context context;

        public LicenseKeyTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(String... info) {
            return RemoteManager.fetchPayload(context);
        }

        protected void onPostExecute(String result) {
            onLicenseKeyFetched(result);
        }

        public void onLicenseKeyFetched(String keyFetched) {
        }
    }

    /**
     * Returns "" when the task is interrupted or fails, which BillingFlowTask reports as code 15.
     */
    public String fetchLicenseKey(Context context) {
        String licenseKey = "";
        LicenseKeyTask licenseKeyTask = new LicenseKeyTask(context);
        try {
            licenseKey = licenseKeyTask.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return licenseKey;
    }

    /**
     * Runs RemoteManager.checkPurchase off the main thread; verifyPurchase awaits the Boolean with
     * get(), and the onVerificationResult hook has an empty body here.
     */
    public class PurchaseVerifyTask extends AsyncTask<String, Void, Boolean> {

        public Context context;
        public Purchase purchase;

        public PurchaseVerifyTask(Context context, Purchase purchase) {
            this.context = context;
            this.purchase = purchase;
        }

        protected Boolean doInBackground(String... info) {
            return RemoteManager.checkPurchase(context, purchase);
        }

        protected void onPostExecute(Boolean result) {
            onVerificationResult(result);
        }

        public void onVerificationResult(Boolean results) {
        }
    }

    /**
     * Fetches the member's purchases JSON; returns null when cancelled or offline, which
     * setupPremiumState treats as nothing to sync.
     */
    public class AccountDataTask extends AsyncTask<ContentItem, Void, JSONObject> {
        protected JSONObject doInBackground(ContentItem... modules) {
            JSONObject accountDataResult = null;
            if (!isCancelled()) {
                if (BuyGooglePlay2021.this != null && JaSenseiApplication.isNetworkAvailable(BuyGooglePlay2021.this)) {
                    accountDataResult = RemoteManager.fetchMemberPurchases(BuyGooglePlay2021.this);
                }
            }
            return accountDataResult;
        }
    }

    public class BillingFlowTask extends AsyncTask<ContentItem, Void, Integer> {

        /**
         * Copy of productId taken when the button was pressed; inside this task it shadows the
         * activity field.
         */
        public String productId;
        /**
         * Only read by case 3 of onPostExecute.
         */
        public String url = "";


        public BillingFlowTask(String productId) {
            this.productId = productId;
        }

        /**
         * Returns 4 when the distribution channel is 1, after an optional member-access check on
         * module 1 that only reports code 6 when the key is not 43 characters starting with "mem".
         * Any other channel returns 0, which matches no case in onPostExecute, so nothing happens.
         */
        protected Integer doInBackground(ContentItem... modules) {
            int activationResult = 0;
            if (JaSenseiApplication.getDistributionChannel() == 1) {
                if (!isCancelled()) {
                    if (BuyGooglePlay2021.this != null && JaSenseiApplication.isNetworkAvailable(BuyGooglePlay2021.this)) {
                        ModuleCatalog moduleDb = new ModuleCatalog(getApplicationContext());
                        ContentItem firstModule = moduleDb.getModule(1);
                        String moduleKey = RemoteManager.checkMemberAccess(getApplicationContext(), firstModule);
                        if (moduleKey.length() != 43 || !moduleKey.startsWith("mem")) {
                            LicenseReporter.reportLicenseError("activation", 6);
                        }
                    }
                }
                activationResult = 4;
            }
            return activationResult;
        }

        /**
         * Runs on the UI thread and acts on the code from doInBackground, unless cancelled in the
         * meantime.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            if (!isCancelled() && BuyGooglePlay2021.this != null) {
                Intent intent = new Intent();
                switch (integer) {
                    case 1:
                        // Open the community screen
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), CommunityActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 2:
                        // Already bought
                        showAlreadyBoughtDialog();
                        break;
                    case 3:
                        // Open the web store
                        Uri webpage = Uri.parse(url);
                        Intent install_intent = new Intent(Intent.ACTION_VIEW, webpage);
                        install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install_intent);
                        finish();
                        break;
                    case 4:
                        // Start the Google billing purchase flow
                        // Get the license key used as the obfuscated account id
                        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        SharedPreferences sharedPrefs = getSharedPreferences("google_license_prefs", MODE_PRIVATE);
                        licenseChecker = new ObfuscatedPreferences(sharedPrefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), getPackageName(), deviceId));
                        String userId = "";
                        boolean failure = false;
                        // With no saved payload the key is fetched and must be 34 characters
                        // starting with "a"; for example a 33-character key reports code 16 and
                        // stops billing. Only an accepted key is saved, so later presses reuse it.
                        if (licenseChecker.getString("google_license_payload", "").length() == 0) {
                            // There was no key set -- this would be the first attempt at buying -- or forced reset
                            String licenseKey = fetchLicenseKey(BuyGooglePlay2021.this);
                            if (licenseKey.length() == 0) {
                                failure = true;
                                LicenseReporter.reportLicenseError("activation", 15);
                            } else {
                                if (licenseKey.length() != 34) { // one id key served remotely
                                    failure = true;
                                    LicenseReporter.reportLicenseError("activation", 16);
                                } else {
                                    if (licenseKey.startsWith("a")) { // one id key served remotely
                                        userId = licenseKey;
                                    } else {
                                        failure = true;
                                        LicenseReporter.reportLicenseError("activation", 17);
                                    }
                                }
                            }
                            if (!failure) {
                                licenseChecker.putString("google_license_payload", licenseKey);
                                licenseChecker.commit();
                            }
                        } else {
                            // Use the saved key
                            userId = licenseChecker.getString("google_license_payload", "");
                            if (userId.length() == 0) {
                                failure = true;
                            }
                        }
                        // The SKU list is tried first; the product details list is used only when
                        // skuDetails is null.
                        if (!failure) {
                            // Bill obfuscated user ID with eligible items
                            if (!isCancelled()) {
                                if (BuyGooglePlay2021.this != null) {
                                    if (skuDetails != null) {
                                        for (SkuDetails skuDetail : (List<SkuDetails>) skuDetails) {
                                            if (skuDetail.getSku().equals(productId)) {
                                                // Launching needs a ready client; otherwise the
                                                // attempt is only logged.
                                                if (billingClient != null && billingClient.isReady()) {
                                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetail)
                                                            .setObfuscatedAccountId(userId)
                                                            .build();
                                                    // Start the purchase flow; purchases are handled by the listener
                                                    BillingResult billingResult = billingClient.launchBillingFlow(BuyGooglePlay2021.this, flowParams);
                                                    int responseCode = billingResult.getResponseCode();
                                                    String debugMessage = billingResult.getDebugMessage();
                                                    switch (responseCode) {
                                                        // OK only means the Play purchase screen opened; the
                                                        // purchase result arrives later in
                                                        // onPurchasesUpdated.
                                                        case BillingClient.BillingResponseCode.OK:
                                                            //  Tracking button press - user goes on purchase
                                                            AnalyticsEvents.logBeginCheckout(BuyGooglePlay2021.this, productId);
                                                            break;
                                                        case BillingClient.BillingResponseCode.USER_CANCELED:
                                                            Log.i("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                            break;
                                                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                                        case BillingClient.BillingResponseCode.ERROR:
                                                            Log.e("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                            break;
                                                        // The already-owned dialog also sets the premium
                                                        // flag and leads to the thanks screen.
                                                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                                            showAlreadyBoughtDialog();
                                                            Log.wtf("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                            break;
                                                        default:
                                                            Log.wtf("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                    }
                                                } else {
                                                    Log.e("BuyGooglePlay2021", "launchBillingFlow: BillingClient is not ready");
                                                }
                                            }
                                        }
                                    } else if (productDetails != null) {
                                        if (productDetails != null) {
                                            for (ProductDetails productDetail : (List<ProductDetails>) productDetails) {
                                                if (productDetail.getProductId().equals(productId)) {
                                                    if (billingClient != null && billingClient.isReady()) {
                                                        // One ProductDetailsParams entry without an offer
                                                        // token, as used for a one-time in-app product.
                                                        ImmutableList productDetailsParamsList = ImmutableList.copyOf(
                                                                new BillingFlowParams.ProductDetailsParams[]{
                                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                .setProductDetails(productDetail)
                                                                                .build()
                                                                }
                                                        );

                                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                                .setObfuscatedAccountId(userId)
                                                                .build();
                                                        // Start the purchase flow; purchases are handled by the listener
                                                        BillingResult billingResult = billingClient.launchBillingFlow(BuyGooglePlay2021.this, flowParams);
                                                        int responseCode = billingResult.getResponseCode();
                                                        String debugMessage = billingResult.getDebugMessage();
                                                        switch (responseCode) {
                                                            case BillingClient.BillingResponseCode.OK:
                                                                //  Tracking button press - user goes on purchase
                                                                AnalyticsEvents.logBeginCheckout(BuyGooglePlay2021.this, productId);
                                                                break;
                                                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                                                Log.i("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                                break;
                                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                                            case BillingClient.BillingResponseCode.ERROR:
                                                                Log.e("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                                break;
                                                            // Same handling as the SKU path: the dialog marks
                                                            // premium and leads to the thanks screen.
                                                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                                                showAlreadyBoughtDialog();
                                                                Log.wtf("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                                break;
                                                            default:
                                                                Log.wtf("BuyGooglePlay2021", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                                                        }
                                                    } else {
                                                        Log.e("BuyGooglePlay2021", "launchBillingFlow: BillingClient is not ready");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // We couldn't fetch a license key -- don't bill
                            if (!isCancelled()) {
                                if (BuyGooglePlay2021.this != null) {
                                    showUnavailableDialog();
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

}
