/*
 * Stand-in for Google Play Billing's Purchase: one bought product, acknowledged or not.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    /**
     * A settable flag here: the stub client sets it on the owned object it acknowledges, so later
     * queries see it; the library's Purchase is built from JSON and its acknowledged value never
     * changes.
     */
    boolean acknowledged;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
