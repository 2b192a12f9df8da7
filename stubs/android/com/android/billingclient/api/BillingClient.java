/*
 * Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves: only
 * the members the app calls. It answers unpaid: it knows a product or a purchase only after a
 * test adds one through StubBillingStore. Not the real service; see README, "Stand-ins".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context, which the library's builder needs to bind its service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once on the calling thread; the library binds the service first and reports
     * later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (StubBillingStore.class) {
            for (SkuDetails details : StubBillingStore.products) {
                if (params.skus.contains(details.getSku()) && details.type.equals(params.type))
                    found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> found = new ArrayList<>();
        synchronized (StubBillingStore.class) {
            for (Purchase purchase : StubBillingStore.purchases) {
                if (purchase.type.equals(type))
                    found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    /**
     * No one can pay here: a known product ends as cancelled, an unknown one as unavailable, and
     * neither reports a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean known;
        synchronized (StubBillingStore.class) {
            known = StubBillingStore.products.contains(params.skuDetails);
        }
        BillingResult result = known
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "no payment can be made here")
                : new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product");
        if (known)
            listener.onPurchasesUpdated(result, null);
        return result;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even without enablePendingPurchases or a listener; the library's build throws
         * when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
