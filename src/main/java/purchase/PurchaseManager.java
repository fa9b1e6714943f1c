package purchase;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screens' entry to the "remove ads" purchase; InAppBillingManager does the work.
 * State: -1 unknown, 0 ad-free, 1 ads shown.
 */
public class PurchaseManager {
    private final InAppBillingManager manager;

    private PurchaseManager(InAppBillingManager manager) {
        this.manager = manager;
    }

    /**
     * create passes the SKU the purchase is for; getInstance passes none.
     */
    public static PurchaseManager create(Context context, String skuId) {
        return new PurchaseManager(InAppBillingManager.getInstance(context, skuId));
    }

    /**
     * Returns a new wrapper on each call. The wrapper holds no state of its own.
     */
    public static PurchaseManager getInstance(Context context) {
        return new PurchaseManager(InAppBillingManager.getInstance(context));
    }

    /** True while ads are to be shown (not bought, or not known yet). */
    public boolean shouldShowAds() {
        return manager.isAdFree();
    }

    /** True when the "remove ads" offer can be bought now. */
    public boolean shouldShowRemoveAd(Context context) {
        return manager.canPurchaseAdFree(context);
    }

    /**
     * The callback receives the outcome of this purchase flow.
     */
    public void purchase(AppCompatActivity activity, PurchaseExecutor.PurchaseCallback callback) {
        manager.showDialog(activity, callback);
    }

    public int getState() {
        // -1 unknown, 0 ad-free, 1 ads shown, as listed above.
        return manager.getAdFreeState();
    }

    public void start() {
        manager.startConnection();
    }

    /** Subscribes the object to the purchase events. */
    public static void init(Object subscriber) {
        // Pair every init with a release on the same subscriber.
        InAppBillingManager.register(subscriber);
    }

    /** Unsubscribes the object; safe to call more than once. */
    public static void release(Object subscriber) {
        InAppBillingManager.unregister(subscriber);
    }
}
