/*
 * Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves: only
 * the members the app calls. It answers unpaid: it knows a product or a purchase only after a
 * test adds one through StubBillingStore. Not the real service; see README, "Stand-ins".
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String price;

    /**
     * Takes fields directly; the library's constructor parses a JSON string instead.
     */
    public SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
