/*
 * Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves: only
 * the members the app calls. It answers unpaid: it knows a product or a purchase only after a
 * test adds one through StubBillingStore. Not the real service; see README, "Stand-ins".
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
