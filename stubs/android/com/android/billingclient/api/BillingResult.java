/*
 * Stand-in for Play Billing (com.android.billingclient), which no reachable registry serves: only
 * the members the app calls. It answers unpaid: it knows a product or a purchase only after a
 * test adds one through StubBillingStore. Not the real service; see README, "Stand-ins".
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
