/*
 * Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves: only
 * the members the app calls. It answers unpaid: it knows a product or a purchase only after a
 * test adds one through StubBillingStore. Not the real service; see README, "Stand-ins".
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in store knows. Only a test's own call fills it; the app never does.
 */
public final class StubBillingStore {
    static final List<SkuDetails> products = new ArrayList<>();
    static final List<Purchase> purchases = new ArrayList<>();

    private StubBillingStore() {
    }

    public static synchronized void addProduct(SkuDetails details) {
        products.add(details);
    }

    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
    }
}
