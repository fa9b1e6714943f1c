/*
 * Stand-in for Google Play Billing's BillingClient (the library is not on Maven Central).
 * It talks to no store: the connection always succeeds, the store offers every product asked
 * for, the user owns nothing, and the purchase screen ends unpaid (USER_CANCELED), unless a
 * test's own call to setPaymentForTest(true) makes the next purchase screens pay. What was bought
 * stays owned by the store's account for the process, across clients, until setPaymentForTest(false).
 * Callbacks arrive on the main thread, as the real client's do. The listener types are the
 * app's own interfaces in app.billing, as InAppBillingManager hands them in.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.billing.ConsumeListener;
import app.billing.ProductDetails;
import app.billing.ProductDetailsCallback;
import app.billing.PurchaseListener;
import app.billing.PurchasesCallback;
import app.billing.SkuDetailsCallback;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean paymentForTest;
    private static final List<Purchase> owned = new ArrayList<>();

    /**
     * Tests only: whether the purchase screen ends paid (true) or unpaid (false, the default);
     * false also gives back a fresh account that owns nothing.
     */
    public static void setPaymentForTest(boolean pays) {
        paymentForTest = pays;
        if (!pays) owned.clear();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProductDetailsCallback purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(ProductDetailsCallback purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final PurchaseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onResult(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryPurchasesAsync(ProductDetails params, final SkuDetailsCallback listener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetails(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final PurchasesCallback listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesQueried(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = new ArrayList<>();
        final int code;
        // An owned product is sold again here, which adds a second purchase; the real client
        // answers ITEM_ALREADY_OWNED.
        if (paymentForTest) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
            owned.add(purchase);
            purchases.add(purchase);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onProductDetails(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(app.billing.Purchase params, final ConsumeListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final int result = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(result));
            }
        });
    }

    public static final class Builder {
        private ProductDetailsCallback listener;

        /**
         * This does nothing here; the real builder's build() throws unless it was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(ProductDetailsCallback listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
