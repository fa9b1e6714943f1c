/*
 * Stand-in for Google Play Billing's BillingResult (the billing library is not on Maven Central).
 * Only the members that the app calls.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
