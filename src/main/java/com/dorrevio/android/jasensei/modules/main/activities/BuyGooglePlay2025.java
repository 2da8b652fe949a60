/*
 * Restores a user's paid access and sells one Google Play in-app product, either the premium
 * product, its deal variant, or a product id passed in the intent. On start, RestoreTask loads the
 * signed-in member's server purchases into LicenseManager. checkDealEligibility, possibly via
 * RemoteFlagTask, then settles productId, and routeAfterRemoteCheck either opens the thanks screen
 * or connects a BillingClient. A successful connection queries Play purchases; each one is
 * verified, acknowledged and activated, and once pendingAcknowledgements drops to zero
 * onRestoreComplete either exits to the thanks screen or loads product details to price the buy
 * button. The buy button runs PaymentTask, which gets a stored or freshly fetched payload and
 * passes it to launchBillingFlow; the outcome returns through onPurchasesUpdated.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;

import app.apk.LicenseReporter;
import app.content.ContentItem;
import app.content.LicenseManager;
import app.content.ModuleCatalog;
import app.display.AssetUtils;
import app.display.UiUtils;
import app.export.RemoteManager;
import app.htmlpage.HtmlPageBuilder;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.webpage.BootstrapPage;
import analytics.AnalyticsEvents;
import app.base.BaseActivity;
import androidx.core.content.ContextCompat;
import deals.PremiumDeal;
import deals.StoreLicenses;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import marketing.MarketingCodeDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code BuyGooglePlay2025} implémente la boutique Google Play Billing :
 * restauration des achats, affichage du produit et lancement du flux d'achat.
 */
public class BuyGooglePlay2025 extends BaseActivity implements PurchasesUpdatedListener,
        PurchasesResponseListener, ProductDetailsResponseListener, BillingClientStateListener,
        MarketingCodeDialog.ActivationListener {

    private static final String TAG = "BuyGooglePlay2025";

    /** Produit principal. */
    private static final String GOOGLE_BILLING_PRODUCT_ID = "jasensei_premium";

    /** Produit offre spéciale. */
    private static final String GOOGLE_BILLING_PRODUCT_ID_DEAL = "jasensei_premium_deal";

    /** Nombre maximum de tentatives de reconnexion au service Billing. */
    private static final int GOOGLE_BILLING_CONNECTION_RETRIES = 3;

    /** Client Google Play Billing. */
    private BillingClient billingClient;

    private List purchaseList = null;

    /** Détails produits récupérés depuis Google Play. */
    private List<ProductDetails> productDetailsList = null;

    /**
     * Counts reconnection attempts made from onBillingServiceDisconnected; no shown code resets it
     * after a successful connection, so the limit covers the whole activity lifetime.
     */
    private int retryCount = 0;
    /**
     * Starts as the premium product and can be replaced by a non-empty intent extra, or switched
     * to the deal product by checkDealEligibility, RemoteFlagTask or a marketing code.
     * queryProductDetails, hasAccessToProduct and routeAfterRemoteCheck read the current value,
     * while each PaymentTask keeps its own copy taken at click time.
     */
    public String productId = GOOGLE_BILLING_PRODUCT_ID;
    /**
     * Set only when the intent carries SELECTED_MODULE_ID; it drives the single-item view and the
     * module license check in routeAfterRemoteCheck.
     */
    private ContentItem selectedModule = null;
    /**
     * When true, startRestore wipes all local licenses and the premium flag first, and
     * onRestoreComplete also accepts the premium flag as proof of access.
     */
    private boolean forceResetAccess = false;
    private boolean initialLoad = true;
    /**
     * RemoteFlagTask returns false without fetching anything when this is true.
     */
    private boolean purchaseBusy = false;
    private boolean ready = false;
    /**
     * Number of restore acknowledgements still in flight. Example: two unacknowledged purchases
     * raise it to 2, the first callback lowers it to 1, and the second lowers it to 0 and triggers
     * onRestoreComplete.
     */
    private int pendingAcknowledgements = 0;

    private ContentLoadingProgressBar loadingProgressBar;
    private MaterialButton buyButton;
    private MaterialButton marketingCodeButton;
    private RelativeLayout premiumArea;
    private RelativeLayout rootLayout;
    private TextView premiumDescription;
    /**
     * Bound to the same layout id as featuresWebView, so visibility changes through this reference
     * and content loaded through the other act on one WebView.
     */
    private WebView descriptionWebView;
    private WebView featuresWebView;
    private TextView singleItemText;

    /**
     * The three task references are kept so onPause can cancel them and so starting a new task
     * cancels the previous one of the same kind.
     */
    private RemoteFlagTask remoteFlagTask;
    private RestoreTask restoreTask;
    private PaymentTask paymentTask;
    /**
     * Created in PaymentTask when a Play purchase starts; it stores the payload encrypted with a
     * key made from the app salt, the package name and the device ANDROID_ID.
     */
    public ObfuscatedPreferences licenseChecker;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Reads three optional intent extras, binds the views, then either starts the restore
        // chain or shows the blocking no-internet dialog. Billing is not touched here; the restore
        // chain decides later whether a BillingClient is needed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_pro_features);
        JaSenseiApplication.applyWindowInsets(
                getWindow().getDecorView().getRootView(),
                this,
                true,
                true
        );
        // An empty product id extra is ignored, so the default premium product stays selected.
        if (getIntent() != null && getIntent().getStringExtra("GOOGLE_BILLING_PRODUCT_ID") != null) {
            String productIdFromIntent = getIntent().getStringExtra("GOOGLE_BILLING_PRODUCT_ID");
            if (productIdFromIntent.length() > 0) {
                productId = productIdFromIntent;
            }
        }
        // -1 is the default for a missing extra, so only ids of 0 and above are looked up in the
        // module catalog.
        if (getIntent() != null && getIntent().getIntExtra("SELECTED_MODULE_ID", -1) > -1) {
            int currentModule = getIntent().getIntExtra("SELECTED_MODULE_ID", -1);
            selectedModule = new ModuleCatalog(this).getModule(currentModule);
        }
        // Force la réinitialisation des accès locaux.
        if (getIntent() != null && getIntent().getBooleanExtra("FORCE_RESET_ACCESS", false)) {
            forceResetAccess = getIntent().getBooleanExtra("FORCE_RESET_ACCESS", false);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        featuresWebView = (WebView) findViewById(R.id.features_webview);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loading_progressbar);
        buyButton = (MaterialButton) findViewById(R.id.item_premium_buy);
        marketingCodeButton = (MaterialButton) findViewById(R.id.marketing_code_button);
        premiumArea = (RelativeLayout) findViewById(R.id.item_premium_area);
        premiumDescription = (TextView) findViewById(R.id.item_premium_description);
        descriptionWebView = (WebView) findViewById(R.id.features_webview);
        singleItemText = (TextView) findViewById(R.id.features_single_item);

        // Before Lollipop the button gets explicit white background and dark blue text instead of
        // relying on the material button styling.
        if (!UiUtils.isAtLeastLollipop()) {
            buyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ja_white));
            buyButton.setTextColor(ContextCompat.getColor(this, R.color.ja_dark_blue));
        }

        // Without network nothing else starts; the dialog's only button leaves for the main menu.
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            startRestore();
        } else {
            showNoInternetDialog();
        }
        // Color value 0 is fully transparent, which lets the layout background show behind the
        // HTML page.
        this.featuresWebView.setBackgroundColor(0);

        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier PaymentTask is cancelled first, so only the latest click reaches
                // onPostExecute, whose isCancelled check drops the older result.
                if (JaSenseiApplication.isNetworkAvailable(BuyGooglePlay2025.this)) {
                    if (BuyGooglePlay2025.this.paymentTask != null) {
                        BuyGooglePlay2025.this.paymentTask.cancel(true);
                    }
                    // The task captures productId as it stands at click time, including any deal
                    // switch already made.
                    paymentTask = new PaymentTask(productId);
                    paymentTask.execute();
                } else {
                    showNoInternetDialog();
                }
            }
        });
        // The method reference fits View.OnClickListener because showMarketingCodeDialog takes the
        // clicked View.
        marketingCodeButton.setOnClickListener(this::showMarketingCodeDialog);
    }

    private void showMarketingCodeDialog(View view) {
        MarketingCodeDialog.newInstance().show(getSupportFragmentManager(), "MarketingCodeActivationDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is ended only if it exists and is connected; after a disconnect the field is
        // already null and nothing is done.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Cancelling the tasks stops their onPostExecute from routing, because each one checks
        // isCancelled before acting.
        super.onPause();
        if (remoteFlagTask != null) {
            remoteFlagTask.cancel(true);
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
        if (paymentTask != null) {
            paymentTask.cancel(true);
        }
    }

    @Override
    public void onMarketingCodeActivated(@NonNull JSONObject data) {
        // Codes without forcePremiumDeal set to true change nothing.
        if (!data.optBoolean("forcePremiumDeal", false)) {
            return;
        }

        // Switches to the deal product and locks the button until showProductPrice re-enables it
        // with the new price.
        productId = GOOGLE_BILLING_PRODUCT_ID_DEAL;
        buyButton.setEnabled(false);
        buyButton.setText(R.string.please_wait);
        loadingProgressBar.show();
        // Without a ready client, the connect path runs setup, queryPurchases and
        // onRestoreComplete, which ends in queryProductDetails for the deal product; otherwise
        // details are queried directly.
        if (billingClient == null || !billingClient.isReady()) {
            connectBillingClient();
            return;
        }
        queryProductDetails();
    }

    /**
     * Tente de reconnecter le service Billing, au plus trois fois.
     */
    @Override
    public void onBillingServiceDisconnected() {
        if (buyButton != null) {
            buyButton.setEnabled(false);
        }
        // Dropping the reference makes every isReady guard in this class treat billing as
        // unavailable until connectBillingClient builds a new client.
        if (billingClient != null) {
            billingClient = null;
        }
        if (JaSenseiApplication.isNetworkAvailable(this)) {
            // retryCount is raised after each reconnect, so with a limit of 3 reconnects happen at
            // counts 0, 1 and 2, and a fourth disconnect shows the blocking dialog and reports
            // error 1.
            if (retryCount < GOOGLE_BILLING_CONNECTION_RETRIES) {
                connectBillingClient();
                retryCount = retryCount + 1;
            } else {
                showBillingUnavailableDialog();
                LicenseReporter.reportLicenseError("activation", 1);
            }
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Only an OK setup continues to the purchase history query; other codes are logged and
        // nothing more runs here.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    @Override
    public void onProductDetailsResponse(
            @NonNull BillingResult billingResult,
            @NonNull QueryProductDetailsResult queryProductDetailsResult
    ) {
        // On any failure the blocking billing dialog is shown and the stored details list keeps
        // its previous value.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            Log.e(TAG, "Erreur retrieving product details: " + billingResult.getResponseCode() + " – " + billingResult.getDebugMessage());
            showBillingUnavailableDialog();
            return;
        }

        // Stored so PaymentTask can later find the ProductDetails needed by launchBillingFlow.
        productDetailsList = queryProductDetailsResult.getProductDetailsList();
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(productId)) {
                String title = productDetails.getTitle();
                // Cuts the title at the first parenthesis, for example "Premium (JA Sensei)"
                // becomes "Premium ". A parenthesis at index 0, or none at all, leaves the title
                // whole.
                int indexTitle = title.indexOf("(");
                if (indexTitle > 0) {
                    title = title.substring(0, indexTitle);
                }
                ProductDetails currentProductDetails = productDetails;
                String currentSkuTitle = title;

                ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
                String formattedPrice = oneTimeOffer.getFormattedPrice();

                // UI changes are posted with runOnUiThread so they run on the main thread,
                // whichever thread delivers this callback.
                runOnUiThread(() -> {
                    showProductPrice(currentSkuTitle, formattedPrice, currentProductDetails);
                });
                // Only the first product matching productId is shown.
                break;
            }
        }

        // Products Play could not return are only logged; the buy button then stays in whatever
        // state it had.
        for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
            Log.w(TAG, "Unfetched product: " + unfetchedProduct.getProductId() + " (status code " + unfetchedProduct.getStatusCode() + ")");
        }
    }

    /**
     * Appelé par Billing Library après launchBillingFlow().
     * Les achats vérifiés sont enregistrés localement.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> listOfPurchases) {
        // Although annotated non-null, a null result is guarded against and only logged.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingResponseCode.OK:
                if (listOfPurchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    // Every purchase in the update goes through processFreshPurchase, which
                    // verifies it on the spot and may block this thread.
                    for (Purchase purchase : listOfPurchases) {
                        processFreshPurchase(purchase);
                    }
                    // This succeeds at once only when activation ran synchronously, meaning the
                    // purchase was already acknowledged. For new purchases the acknowledgement
                    // callback in processFreshPurchase opens the thanks screen instead.
                    if (hasAccessToProduct()) {
                        openThanksScreen();
                    }
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                // Re-runs the restore query so the owned purchase is verified and activated
                // locally; onRestoreComplete then opens the thanks screen if access results.
                queryPurchases();
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                // Each failure code is reported under its own number, 11, 12 or 13, for the
                // activation channel.
                LicenseReporter.reportLicenseError("activation", 11);
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                LicenseReporter.reportLicenseError("activation", 12);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                LicenseReporter.reportLicenseError("activation", 13);
                break;
            // Other codes, such as service errors, are dropped without logging or UI feedback.
            default:
                break;
        }
    }

    /**
     * Appelé par Billing Library pour queryPurchasesAsync().
     * Chaque achat de l'historique Google Play est vérifié puis restauré.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // On failure onRestoreComplete is not reached, so product details are never queried and
        // the price is not shown.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            Log.e(TAG, "Erreur queryPurchasesAsync: " + billingResult.getResponseCode() + " – " + billingResult.getDebugMessage());
            return;
        }

        // Reset before the loop so the counter reflects only acknowledgements started for this
        // batch.
        pendingAcknowledgements = 0;

        for (Purchase item : purchases) {
            processRestoredPurchase(item);
        }
        // Covers the case where nothing needed acknowledging; otherwise the last
        // onAcknowledgeResult call finishes the restore.
        if (pendingAcknowledgements == 0) {
            onRestoreComplete();
        }
    }

    public void connectBillingClient() {
        // Without network the spinner is hidden and the blocking dialog replaces the flow.
        if (!JaSenseiApplication.isNetworkAvailable(this)) {
            showNoInternetDialog();
            loadingProgressBar.hide();
        } else {
            // A new client is built on every call. Purchase updates go to onPurchasesUpdated, and
            // connection events go to onBillingSetupFinished and onBillingServiceDisconnected.
            // Enabling pending one-time purchases lets Play report PENDING states, which the
            // process methods turn into a dialog.
            billingClient = BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
            billingClient.startConnection(this);
            loadingProgressBar.show();
        }
    }

    /**
     * Interroge l'historique Google Play de façon asynchrone ; le résultat arrive dans {@code onQueryPurchasesResponse}.
     */
    private void queryPurchases() {
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        // "inapp" is the value of BillingClient.ProductType.INAPP; subscriptions are not queried.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        billingClient.queryPurchasesAsync(params, this);
    }

    private void startRestore() {
        loadingProgressBar.show();
        // Wiping both license stores and the premium flag before restoring means access afterwards
        // comes only from what the server and Play report again.
        if (forceResetAccess) {
            Toast.makeText(this, R.string.store_updating_items, Toast.LENGTH_LONG).show();
            LicenseManager.clearLicenses(this);
            StoreLicenses.clearAllLicenses(this);
            JaSenseiApplication.setPremium(this, false);
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
        restoreTask = new RestoreTask();
        restoreTask.execute();
    }

    private void onRestoreComplete() {
        // Example: with forceResetAccess and a module productId whose license is gone, a restored
        // premium purchase that set the premium flag still opens the thanks screen; without the
        // reset flag the price is loaded instead.
        if (hasAccessToProduct()) {
            openThanksScreen();
        } else if (forceResetAccess) {
            if (JaSenseiApplication.isPremium(this)) {
                openThanksScreen();
            } else {
                queryProductDetails();
            }
        } else {
            queryProductDetails();
        }
    }

    private void queryProductDetails() {
        Log.d(TAG, "queryProductDetails");
        // A client that is not ready makes this return quietly, so the buy button gets no price.
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "BillingClient n'est pas prêt");
            return;
        }
        // The query always names exactly one product, the current productId, and the answer
        // arrives in onProductDetailsResponse.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("inapp")
                .build();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, BuyGooglePlay2025.this);
    }

    private boolean isPremiumProductId(String currentProductId) {
        // The premium product and its deal variant count as the same entitlement.
        return GOOGLE_BILLING_PRODUCT_ID.equals(currentProductId)
                || GOOGLE_BILLING_PRODUCT_ID_DEAL.equals(currentProductId);
    }

    private boolean hasPremiumPurchase() {
        // Owning either premium product satisfies the premium check, so a deal buyer is not
        // offered the full-price product.
        return StoreLicenses.checkLicense(this, GOOGLE_BILLING_PRODUCT_ID)
                || StoreLicenses.checkLicense(this, GOOGLE_BILLING_PRODUCT_ID_DEAL);
    }

    private boolean hasAccessToProduct() {
        // For a premium id either premium license grants access; any other id needs its own store
        // license.
        if (isPremiumProductId(productId)) {
            return hasPremiumPurchase();
        }
        return StoreLicenses.checkLicense(this, productId);
    }

    private void showProductPrice(String title, String formattedPrice, ProductDetails productDetails) {
        // Builds the label from the trimmed title and Play's formatted price, for example "Premium
        // " + " - " + "4,99 €". This is the only place the buy button is re-enabled after a
        // disconnect or a marketing code disabled it.
        this.buyButton.setText(title + " - " + formattedPrice);
        this.premiumDescription.setText(productDetails.getDescription());
        this.buyButton.setEnabled(true);
        this.premiumArea.setVisibility(View.VISIBLE);
        this.loadingProgressBar.hide();
        YoYo.with(Techniques.FadeIn)
                .duration(800L)
                .playOn(premiumArea);
        AnalyticsEvents.logViewItem(this, productId);
    }

    private void launchBillingFlow(ProductDetails productDetails, String base64Yek) {
        // Each of the three guards sets the same Crashlytics key with a message naming which part
        // was missing, then shows the blocking dialog.
        if (productDetails == null) {
            Log.e(TAG, "ProductDetails est null. Impossible de lancer le flux d'achat.");
            FirebaseCrashlytics.getInstance().setCustomKey("googleplay_purchase_no_product", "Product Details null");
            showProductUnavailableDialog();
            return;
        }

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

        if (offerDetails == null) {
            Log.e(TAG, "oneTimePurchaseOfferDetails est null pour le produit: " + productDetails.getProductId());
            FirebaseCrashlytics.getInstance().setCustomKey("googleplay_purchase_no_product", "Product Details set but oneTimePurchaseOfferDetails null");
            showProductUnavailableDialog();
            return;
        }

        String offerToken = offerDetails.getOfferToken();
        if (offerToken == null || offerToken.isEmpty()) {
            Log.e(TAG, "OfferToken est vide ou null pour le produit: " + productDetails.getProductId());
            FirebaseCrashlytics.getInstance().setCustomKey("googleplay_purchase_no_product", "Product Details set but offerToken null");
            showProductUnavailableDialog();
            return;
        }

        BillingFlowParams.ProductDetailsParams paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build();

        BillingFlowParams productDetailsParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(paramsBuilder))
                .setObfuscatedAccountId(base64Yek)
                .build();

        // A failed launch is only logged; a successful one reports its outcome later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(this, productDetailsParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            Log.e(TAG, "launchBillingFlow failed: code=" + responseCode + ", msg=" + billingResult.getDebugMessage());
        }
    }

    private void openThanksScreen() {
        Intent intent = new Intent();
        // CLEAR_TOP plus finish removes this store screen, so Back does not return to it after
        // purchase.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, ThanksForBuying.class);
        startActivity(intent);
        finish();
    }

    private void processFreshPurchase(Purchase purchase) {
        // PURCHASED purchases are verified, then acknowledged or activated; PENDING ones show a
        // blocking dialog, and other states are ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // verifyPurchase blocks until the server check ends; an unverified purchase is
            // reported as error 18 and left unacknowledged and inactive.
            if (!verifyPurchase(this, purchase)) {
                LicenseReporter.reportLicenseError("activation", 18);
                Log.e(TAG, "processFreshPurchase: purchase object couldn't be verfied");
                return;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                if (acknowledgePurchaseParams != null && billingClient != null) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + billingResult.getDebugMessage());
                            if (responseCode == BillingResponseCode.OK) {
                                // Activation waits for Play to confirm the acknowledgement. The
                                // thanks screen opens only if activation stored the license,
                                // access for productId now exists, and the activity is not already
                                // finishing.
                                if (activatePurchase(purchase) && hasAccessToProduct() && !isFinishing()) {
                                    openThanksScreen();
                                }
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "processFreshPurchase: billingClient unavailable, local activation postponed until a later restore");
                }
            } else {
                // Already acknowledged purchases activate synchronously, so onPurchasesUpdated's
                // own access check can open the thanks screen.
                activatePurchase(purchase);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            BuyGooglePlay2025.this.showPendingPurchaseDialog(purchase);
        }
    }

    private void onAcknowledgeResult(boolean acknowledged, Purchase purchase) {
        // Activation happens only after a successful acknowledgement, but the counter is lowered
        // either way so a failed acknowledgement cannot stall the restore.
        if (acknowledged) {
            activatePurchase(purchase);
        }
        // The guard keeps the counter from going below zero.
        if (pendingAcknowledgements > 0) {
            pendingAcknowledgements = pendingAcknowledgements - 1;
        }
        if (pendingAcknowledgements == 0) {
            onRestoreComplete();
        }
    }

    /**
     * Same checks as processFreshPurchase, but acknowledgements are counted for the restore. An
     * unverified purchase is skipped without stopping the loop over the other purchases.
     */
    private void processRestoredPurchase(Purchase item) {
        if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(this, item)) {
                LicenseReporter.reportLicenseError("activation", 18);
                Log.e(TAG, "processPurchase: purchase object couldn't be verfied");
            } else {
                if (!item.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(item.getPurchaseToken())
                            .build();
                    if (acknowledgePurchaseParams != null && billingClient != null) {
                        // Raised before the asynchronous call so the counter is already above zero
                        // when the loop ends and onQueryPurchasesResponse does not finish the
                        // restore early.
                        pendingAcknowledgements = pendingAcknowledgements + 1;
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                int responseCode = billingResult.getResponseCode();
                                Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + billingResult.getDebugMessage());
                                onAcknowledgeResult(responseCode == BillingResponseCode.OK, item);
                            }
                        });
                    } else {
                        Log.e(TAG, "processPurchase: billingClient unavailable, local restore activation postponed until a later retry");
                    }
                } else {
                    activatePurchase(item);
                }
            }
        } else if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            BuyGooglePlay2025.this.showPendingPurchaseDialog(item);
        }
    }

    private void applyRestoredPurchases(JSONObject obfJSON) {
        // Existing licenses are cleared only when the server answer has a purchases key; a null
        // answer leaves them untouched, while an empty array clears them all.
        if (obfJSON != null && obfJSON.has("purchases")) {
            LicenseManager.clearLicenses(this);
            try {
                JSONArray purchases = obfJSON.getJSONArray("purchases");

                if (purchases.length() > 0) {
                    for (int n = 0; n < purchases.length(); ++n) {
                        // Each entry is read as a license string; a JSONException stops the loop,
                        // and licenses activated before it stay active.
                        LicenseManager.activateLicense(this, (String) purchases.get(n));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkDealEligibility() {
        // Only non-premium users looking at the full-price premium product can be moved to the
        // deal. A valid local deal switches at once; otherwise RemoteFlagTask decides
        // asynchronously and routes afterwards.
        if (productId.equals(GOOGLE_BILLING_PRODUCT_ID)
                && !JaSenseiApplication.isPremium(this)) {
            if (!PremiumDeal.isDealValid(this)) {
                startRemoteFlagCheck();
                return;
            }
            productId = GOOGLE_BILLING_PRODUCT_ID_DEAL;
        }
        routeAfterRemoteCheck();
    }

    private void startRemoteFlagCheck() {
        if (remoteFlagTask != null) {
            remoteFlagTask.cancel(true);
        }
        remoteFlagTask = new RemoteFlagTask();
        remoteFlagTask.execute();
    }

    private void routeAfterRemoteCheck() {
        // Non-premium product ids get the single-item text view; premium ids get the HTML features
        // page with JavaScript enabled.
        if (!productId.equals(GOOGLE_BILLING_PRODUCT_ID) && !productId.equals(GOOGLE_BILLING_PRODUCT_ID_DEAL)) {
            showSingleItemView();
        } else {
            showFeaturesWebView();
            featuresWebView.getSettings().setJavaScriptEnabled(true);
        }
        if (productId.equals(GOOGLE_BILLING_PRODUCT_ID) || productId.equals(GOOGLE_BILLING_PRODUCT_ID_DEAL)) {
            // Premium ids need one of the two premium licenses to skip billing. Other ids accept
            // either their store license or a valid module license, and anything else connects
            // billing.
            if (hasPremiumPurchase()) {
                openThanksScreen();
                return;
            }
            connectBillingClient();
            return;
        }
        if (StoreLicenses.checkLicense(this, productId) || (selectedModule != null && LicenseManager.isLicenseValid(this, selectedModule))) {
            openThanksScreen();
        } else {
            connectBillingClient();
        }
    }

    private void showSingleItemView() {
        // Without a selected module the views keep their layout defaults.
        if (selectedModule != null) {
            this.singleItemText.setText(selectedModule.getGroup());
            this.descriptionWebView.setVisibility(View.GONE);
            this.premiumDescription.setVisibility(View.GONE);
            this.singleItemText.setVisibility(View.VISIBLE);
        }
    }

    private void showFeaturesWebView() {
        this.descriptionWebView.setVisibility(View.VISIBLE);
        this.premiumDescription.setVisibility(View.VISIBLE);
        this.singleItemText.setVisibility(View.GONE);

        // The asset pattern, its "##" placeholder and the current language go to AssetUtils, and
        // the result is wrapped by HtmlPageBuilder in a Bootstrap page that follows the night-mode
        // resource.
        String html = AssetUtils.readLocalizedAsset("features_##", "##", AppPreferences.getLanguage(this), this);

        BootstrapPage page = new BootstrapPage(this.getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder p = new HtmlPageBuilder(page, "JA Sensei", "JA Sensei", "", html);
        p.setBaseName("sans_serif.css");

        // Console messages from the page are logged with their line and source instead of being
        // left to the default handling.
        this.featuresWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Javascript Console", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });
        this.featuresWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // The page is loaded from a string with no base URL, so it is not tied to any origin.
        this.featuresWebView.loadDataWithBaseURL(null, p.render(), "text/html", "UTF-8", null);
    }

    private boolean verifyPurchase(Context context, Purchase purchase) {
        boolean result = false;
        String publicKey = purchase.getDeveloperPayload();
        if ((publicKey == null || publicKey.length() != 34) && purchase.getAccountIdentifiers() != null) {
            // Repli sur l'identifiant de compte obfusqué transmis lors de l'achat
            publicKey = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        }
        if (publicKey == null) {
            publicKey = "";
        }
        if (publicKey.length() > 0) {
            try {
                // get() blocks the calling thread until RemoteManager.checkPurchase finishes; an
                // interruption or failure leaves the result false.
                result = (boolean) new VerifyPurchaseTask(context, purchase).execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (!result) {
                LicenseReporter.reportLicenseError("activation", 7);
            }
        } else {
            // Purchases carrying no key are accepted only if their purchase time is earlier than
            // this fixed cutoff in epoch milliseconds.
            if (purchase.getPurchaseTime() < 1483228800000L) {
                result = true;
            }
        }
        return result;
    }

    private boolean activatePurchase(Purchase purchase) {
        boolean result = false;
        // A purchase without an order id is rejected as error 4. Otherwise the store result
        // decides, and premium products also set the premium flag, report code 3 and log a
        // purchase event.
        if (purchase.getOrderId() != null && purchase.getOrderId().length() > 0) {
            result = StoreLicenses.storePurchase(this, purchase);
            if (result) {
                if (purchase.getProducts().contains(GOOGLE_BILLING_PRODUCT_ID) || purchase.getProducts().contains(GOOGLE_BILLING_PRODUCT_ID_DEAL)) { // premium purchase
                    LicenseReporter.reportLicenseError("activation", 3);
                    JaSenseiApplication.setPremium(this, true);
                    AnalyticsEvents.logPurchase(this, purchase.getPackageName());
                }
            }
        } else {
            LicenseReporter.reportLicenseError("activation", 4);
        }
        return result;
    }

    public String generatePayload(Context context) {
        String payload = "";
        try {
            // get() blocks until PayloadTask ends. Errors give "", which PaymentTask reports as
            // error 15.
            payload = new PayloadTask(context).execute().get();
        } catch (InterruptedException e) {
            Log.e(TAG, "Erreur génération du payload", e);
        } catch (ExecutionException e) {
            Log.e(TAG, "Erreur génération du payload", e);
        }
        return payload;
    }

    // Non-cancelable warning dialog with a single button
    private void showNoInternetDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.buy_no_internet_connection);
        // The only exit returns to the main menu and finishes this screen; the isFinishing check
        // skips showing a dialog on a closing activity.
        builder.setPositiveButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
    }

    // Non-cancelable warning dialog with a single button
    private void showBillingUnavailableDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.buy_google_billing_service_unavailable);
        // Used both for exhausted reconnects and for product or payload failures, so these all end
        // on the main menu.
        builder.setPositiveButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
    }

    // Non-cancelable warning dialog with a single button
    private void showAlreadyBoughtDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.buy_module_already_bought);
        // Closing leads to the thanks screen instead of the main menu.
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openThanksScreen();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
        // The premium flag is set whether or not the dialog could be shown.
        JaSenseiApplication.setPremium(this, true);
    }

    // Non-cancelable warning dialog with a single button
    private void showPendingPurchaseDialog(Purchase purchase) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        // A pending purchase may have no order id yet, so "" is put into the message instead.
        String orderId = purchase.getOrderId() != null ? purchase.getOrderId() : "";
        builder.setMessage(BuyGooglePlay2025.this.getString(R.string.google_billing_pending_purchase_info, orderId));
        builder.setPositiveButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
    }

    // Non-cancelable warning dialog with a single button
    private void showProductUnavailableDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(BuyGooglePlay2025.this.getString(R.string.google_billing_product_unavailable));
        builder.setPositiveButton(R.string.back_to_main_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Fetches the payload off the main thread; callers read the value through get(), so
     * onPostExecute does nothing.
     */
    private class PayloadTask extends AsyncTask<String, Void, String> {

        private Context context;

        public PayloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception becomes "", which the caller treats as a failed payload.
                return RemoteManager.fetchPayload(this.context);
            } catch (Exception e) {
                Log.e(TAG, "Erreur récupération payload", e);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String payload) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    class VerifyPurchaseTask extends AsyncTask<String, Void, Boolean> {

        Context context;
        Purchase purchase;

        public VerifyPurchaseTask(Context context, Purchase purchase) {
            this.context = context;
            this.purchase = purchase;
        }

        @Override
        protected Boolean doInBackground(String... payload) {
            return RemoteManager.checkPurchase(this.context, this.purchase);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    class RemoteFlagTask extends AsyncTask<String, Void, Boolean> {

        private JSONObject remoteConfig = null;

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns false, keeping the full-price product, when cancelled, when purchaseBusy is
            // set, or without an application context.
            if (isCancelled() || purchaseBusy) {
                return false;
            }
            if (getApplicationContext() == null) {
                return false;
            }
            remoteConfig = RemoteManager.fetchMessages(getApplicationContext(), "dma9Gfe08qpd9nlMeZgE");
            boolean flag = false;
            // A missing config, or one lacking a boolean etat value, also leaves the flag false.
            if (remoteConfig != null) {
                try {
                    flag = remoteConfig.getBoolean("etat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            if (isCancelled() || BuyGooglePlay2025.this == null) {
                return;
            }
            // Only an explicit true switches to the deal; routing then continues in every case
            // except cancellation.
            if (Boolean.TRUE.equals(flag)) {
                productId = GOOGLE_BILLING_PRODUCT_ID_DEAL;
            }
            routeAfterRemoteCheck();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class RestoreTask extends AsyncTask<ContentItem, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(ContentItem... params) {
            JSONObject obfJSON = null;
            // Only a signed-in user triggers the server fetch; otherwise null is passed on and
            // local licenses stay as they are.
            if (!isCancelled() && BuyGooglePlay2025.this != null && SessionHelper.hasCurrentUser(BuyGooglePlay2025.this)) {
                obfJSON = RemoteManager.fetchMemberPurchases(BuyGooglePlay2025.this);
            }
            return obfJSON;
        }

        @Override
        protected void onPostExecute(JSONObject obfJSON) {
            if (isCancelled() || BuyGooglePlay2025.this == null) {
                return;
            }
            // Server licenses are applied before the deal check so routeAfterRemoteCheck sees them
            // when it decides whether billing is needed.
            applyRestoredPurchases(obfJSON);
            checkDealEligibility();
        }
    }

    /**
     * Tâche asynchrone de traitement du paiement.
     */
    @SuppressLint("StaticFieldLeak")
    private class PaymentTask extends AsyncTask<ContentItem, Void, Integer> {

        // 0 = nothing to do
        // 1 = open the community site
        // 2 = user already has access to course
        // 3 = web purchase
        // 4 = Google Play purchase

        private String productId;
        private String htmlUrl = "";

        /**
         * This field shadows the activity's productId, so later deal switches do not change the
         * product this task buys.
         */
        public PaymentTask(String productId) {
            this.productId = productId;
        }

        @Override
        protected Integer doInBackground(ContentItem... params) {
            Integer result = 0;
            // Only distribution channel 1 does any work; every other channel returns 0, which
            // onPostExecute ignores.
            int transactionStatus = JaSenseiApplication.getDistributionChannel();

            if (transactionStatus == 1) {
                // 1. check M1LL account on our server
                boolean accessDenied = true;
                // A signed-in user whose license string has 43 characters and starts with "mem"
                // gets 2. A signed-in user with any other answer is reported as error 6, and that
                // case and signed-out users get 4, a Play purchase.
                if (!isCancelled() && BuyGooglePlay2025.this != null && SessionHelper.hasCurrentUser(BuyGooglePlay2025.this)) { // logged in
                    ContentItem m1ll = new ModuleCatalog(getApplicationContext()).getModule(1);
                    String remoteLicenseNumber = RemoteManager.checkMemberAccess(getApplicationContext(), m1ll);
                    if (remoteLicenseNumber.length() == 43 && remoteLicenseNumber.startsWith("mem")) { // license valid
                        result = 2;
                        accessDenied = false;
                    } else {
                        LicenseReporter.reportLicenseError("activation", 6);
                    }
                }
                if (accessDenied) {
                    result = 4;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer transactionStatus) {
            if (isCancelled() || BuyGooglePlay2025.this == null) {
                return;
            }

            Intent intent = new Intent();

            switch (transactionStatus) {
                case 2:
                    showAlreadyBoughtDialog();
                    break;
                case 4:
                    // The device id becomes part of the encryption key, so a payload saved on one
                    // device cannot be read on another.
                    String obfId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    SharedPreferences preferences = getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
                    licenseChecker = new ObfuscatedPreferences(preferences, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), BuyGooglePlay2025.this.getPackageName(), obfId));
                    String payload = licenseChecker.getString("google_license_payload", "");
                    boolean payloadFailed = true;
                    // A missing payload is fetched and kept only if it has 34 characters and
                    // starts with "a", for example any 34-character string beginning "a".
                    // Otherwise it is reported as 15 for empty, 16 for wrong length or 17 for
                    // wrong prefix, and not saved.
                    if (payload.length() == 0) {
                        payload = generatePayload(BuyGooglePlay2025.this);
                        // be totally sure you got correct Result for payload and act accordingly
                        if (payload.length() == 0) { // Something got wrong!!! Payload is empty
                            LicenseReporter.reportLicenseError("activation", 15);
                        } else if (payload.length() != 34) { // It should be 34 characters
                            LicenseReporter.reportLicenseError("activation", 16);
                        } else if (!payload.startsWith("a")) { // It should start with 'a'
                            LicenseReporter.reportLicenseError("activation", 17);
                        } else {
                            payloadFailed = false;
                        }
                        // you got real Payload. Now you can save it
                        if (!payloadFailed) {
                            licenseChecker.putString("google_license_payload", payload);
                            licenseChecker.commit();
                        }
                    } else {
                        payload = licenseChecker.getString("google_license_payload", "");
                        if (payload.length() != 0) {
                            payloadFailed = false;
                        }
                    }
                    if (payloadFailed) {
                        if (!isCancelled() && BuyGooglePlay2025.this != null) {
                            showBillingUnavailableDialog();
                        }
                    } else {
                        // The flow starts only if product details were already loaded; if they are
                        // null or empty the click does nothing. Details not matching this task's
                        // productId show the billing dialog.
                        if (!isCancelled() && BuyGooglePlay2025.this != null && productDetailsList != null && productDetailsList.size() > 0) {
                            ProductDetails targetProductDetails = null;
                            for (ProductDetails details : productDetailsList) {
                                if (details.getProductId().equals(productId)) {
                                    targetProductDetails = details;
                                    break;
                                }
                            }
                            if (targetProductDetails != null) {
                                launchBillingFlow(targetProductDetails, payload);
                            } else {
                                Log.e(TAG, "StartPaymentTask: produit non trouvé dans productDetailsList");
                                showBillingUnavailableDialog();
                            }
                        }
                    }
                    break;
                default:
                    // Code 1 opens the community screen in a new task, and code 3 opens htmlUrl in
                    // the browser; both finish this activity.
                    if (transactionStatus == 1) { // go to Community site
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), CommunityActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (transactionStatus == 3) { // leave browser app and continue to web site payment page
                        Uri uri = Uri.parse(htmlUrl);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    }

}
