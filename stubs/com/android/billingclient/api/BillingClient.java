// Stand-in for Play Billing's BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * It binds to no service: it answers from
 * BillingStore, which knows nothing and sells nothing unless a test arranged it, and calls every
 * listener back on the main thread.
 */
public class BillingClient {

    /** Response codes of a BillingResult. */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types of a SKU. */
    public interface SkuType {
        /**
         * Play Billing's SUBS ("subs") is not declared here.
         */
        String INAPP = "inapp";
    }

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(String packageName, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.packageName = packageName;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    /** Connects: the listener is told OK on the main thread. */
    public void startConnection(BillingClientStateListener listener) {
        // Always OK, and onBillingServiceDisconnected is never called. Play Billing binds to the
        // Play Store service and can report a failed or lost connection.
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Starts a purchase flow: ITEM_UNAVAILABLE for a product the store does not know, else OK. The
     * outcome goes to the PurchasesUpdatedListener: OK with the new purchase when a test arranged
     * a success, else USER_CANCELED (or ITEM_UNAVAILABLE) with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens, unlike Play Billing, which shows
        // its own screen over it.
        String productId = null;
        if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
        } else if (!params.productDetailsParamsList.isEmpty()
                && params.productDetailsParamsList.get(0).productDetails != null) {
            productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        }
        String productType = productId == null ? null : BillingStore.typeOf(productId);
        if (productType == null) {
            BillingResult unavailable = result(BillingResponseCode.ITEM_UNAVAILABLE);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(unavailable, null));
            return unavailable;
        }
        String oldToken = params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken;
        Purchase purchase = BillingStore.purchase(packageName, productId, productType, oldToken);
        if (purchase == null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        }
        return result(BillingResponseCode.OK);
    }

    /** Answers the known SKUs among those asked, of the asked type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = BillingStore.findSkuDetails(params.skusList, params.skuType);
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Answers the known products among those asked. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = BillingStore.findProductDetails(params.productList);
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Answers the owned purchases of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = BillingStore.ownedPurchases(params.productType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /** Consumes an owned purchase: OK, or ITEM_NOT_OWNED for a token the store does not own. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingStore.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    /** Acknowledges an owned purchase: OK, or ITEM_NOT_OWNED for a token the store does not own. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingStore.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    private static BillingResult result(int code) {
        switch (code) {
            case BillingResponseCode.OK:
                return new BillingResult(code, "");
            case BillingResponseCode.USER_CANCELED:
                return new BillingResult(code, "The purchase flow was not completed.");
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return new BillingResult(code, "The product is not available for purchase.");
            default:
                return new BillingResult(code, "The purchase is not owned.");
        }
    }
}
