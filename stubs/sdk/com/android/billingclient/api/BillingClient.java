// Stand-in for Play Billing's BillingClient: a local store that answers at once and charges nothing.
// It knows no product and grants no purchase unless a test calls addProduct / grantNextPurchase;
// otherwise launchBillingFlow reports USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static boolean grantNext = false;
    private static int orderCounter = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: registers a product the store knows, with its display price. */
    public static synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /** Test hook: the next launchBillingFlow succeeds, once. */
    public static synchronized void grantNextPurchase() {
        grantNext = true;
    }

    /** Test hook: forgets the products and any granted purchase. */
    public static synchronized void reset() {
        products.clear();
        grantNext = false;
    }

    /**
     * The context is ignored here, while the library binds the client to it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (products.containsKey(sku)) {
                    found.add(new SkuDetails(sku, products.get(sku)));
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (grantNext) {
                grantNext = false;
                orderCounter++;
                purchase = new Purchase(params.getSkuDetails().getSku(), "GPA.stub." + orderCounter, "token.stub." + orderCounter);
            }
        }
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        listener.onPurchasesUpdated(result, purchase != null ? Collections.singletonList(purchase) : null);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The stub builds a client even with no listener and without enablePendingPurchases; the
         * library's build throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
