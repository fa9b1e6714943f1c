/*
 * Keeps one shared Google Play Billing client for a single in-app product and records in shared
 * preferences whether that product is owned. The product id is saved to preferences when the
 * instance is created and read back from there for every later lookup. Connecting runs
 * startConnection, whose setup callback posts a ready or disconnected event over EventBus and then
 * queries owned purchases. Purchase updates and acknowledgements write the ad-free flag where the
 * outcome is known and post a PurchaseResponseEvent, and a preference listener announces the flag
 * turning true as a PurchaseStatusEvent.
 */
package purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.ConsumeListener;
import app.billing.ProductDetailsCallback;
import app.billing.PurchaseListener;
import app.billing.ProductDetails;
import app.billing.PurchasesCallback;
import app.billing.QueryCallback;
import app.billing.SkuDetailsCallback;

import org.greenrobot.eventbus.EventBus;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import events.PurchaseFlowReadyEvent;
import events.PurchaseResponseEvent;
import events.PurchaseStatusEvent;
import events.ServiceDisconnectedEvent;
import logging.Logger;
import tasks.TaskRunner;

public class InAppBillingManager {

	/**
	 * Stays null when the constructor finds no product id; each method using it either checks for
	 * null first or runs only from this client's own callbacks.
	 */
	private BillingClient billingClient;

	/**
	 * Created on the first getInstance call; later calls return it whatever context or id they
	 * pass.
	 */
	private static InAppBillingManager instance;

	private final SharedPreferences preferences;

	// SharedPreferences keeps change listeners only weakly, so the listener is held here.
	private SharedPreferences.OnSharedPreferenceChangeListener adFreeListener;

	private final QueryCallback purchaseFlowListener = new QueryCallback() {};

	/**
	 * OK or ITEM_ALREADY_OWNED records the product as owned, any other code records it as not
	 * owned, and the code is then posted.
	 */
	private final ConsumeListener acknowledgeListener = new ConsumeListener() {
		@Override
		public void onConsumeResponse(BillingResult billingResult) {
			int responseCode = billingResult.getResponseCode();
			Logger.log("InAppBillingManager", "onAcknowledgePurchaseResponse: " + responseCode);
			setAdFree(responseCode == BillingResponseCode.OK || responseCode == BillingResponseCode.ITEM_ALREADY_OWNED);
			EventBus.getDefault().post(new PurchaseResponseEvent(responseCode));
		}
	};

	private final ProductDetailsCallback purchasesListener = new ProductDetailsCallback() {
		@Override
		public void onProductDetails(BillingResult billingResult, List purchases) {
			int responseCode = billingResult.getResponseCode();
			Logger.log("InAppBillingManager", "onPurchasesUpdated: " + responseCode);

			// Picks the first purchase whose SKUs include the stored product id; with no stored id
			// nothing matches.
			String skuId = getProductId(preferences);
			Purchase purchase = null;
			// The store sends no purchases for a cancel or an error; the response is still posted
			// below, so a waiting PurchaseExecutor ends.
			if (null != purchases) for (Object purchaseObj : purchases) {
				Purchase currentPurchase = (Purchase) purchaseObj;
				if (!TextUtils.isEmpty(skuId)) {
					if (containsSku(currentPurchase, skuId)) {
						purchase = currentPurchase;
						break;
					}
				}
			}

			// With no matching purchase the code is posted without touching the ad-free flag.
			if (null == purchase) {
				EventBus.getDefault().post(new PurchaseResponseEvent(responseCode));
				return;
			}

			switch (responseCode) {
				case BillingResponseCode.OK:
				case BillingResponseCode.ITEM_ALREADY_OWNED:
					// The return skips the post here because acknowledgeListener sets the flag and
					// posts the response once the store answers.
					if (!purchase.isAcknowledged()) {
						acknowledgePurchase(purchase.getPurchaseToken());
						return;
					} else {
						setAdFree(true);
					}
					break;
				// A cancel clears the flag; any other code, such as an error, leaves the stored
				// value as it was.
				case BillingResponseCode.USER_CANCELED:
					setAdFree(false);
					break;
			}

			EventBus.getDefault().post(new PurchaseResponseEvent(responseCode));
		}
	};

	private boolean setupInProgress = false;

	private final PurchaseListener billingSetupListener = new PurchaseListener() {
		@Override
		public void onResult(BillingResult billingResult) {
			int responseCode = billingResult.getResponseCode();
			Logger.log("InAppBillingManager", "onBillingSetupFinished: " + responseCode);
			setupInProgress = false;
			// Any code other than SERVICE_DISCONNECTED, errors included, is posted as ready and
			// triggers a purchase query, which returns early if the client is not ready.
			if (responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
				EventBus.getDefault().post(new ServiceDisconnectedEvent());
			} else {
				EventBus.getDefault().post(new PurchaseFlowReadyEvent(responseCode));
				queryPurchases();
			}
		}

		@Override
		public void onFailure() {
			setupInProgress = false;
			EventBus.getDefault().post(new ServiceDisconnectedEvent());
		}
	};

	/**
	 * A non-empty skuId is saved; an empty one falls back to the saved id, and if that is empty
	 * too no listener or client is created.
	 */
	private InAppBillingManager(Context context, String skuId) {
		Context ctxt = context.getApplicationContext();
		preferences = getPreferences(ctxt);

		if (TextUtils.isEmpty(skuId)) {
			skuId = preferences.getString("inapp_product_id", null);//NON-NLS
		}
		if (TextUtils.isEmpty(skuId)) {
			return;
		}

		preferences.edit().putString("inapp_product_id", skuId).commit();//NON-NLS

		adFreeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Only a change to true is announced; the flag turning false posts nothing.
				if ("inapp_is_ad_free".equals(key)) {//NON-NLS
					if (sharedPreferences.getBoolean(key, false)) {
						EventBus.getDefault().post(new PurchaseStatusEvent(true));
					}
				}
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(adFreeListener);

		billingClient = BillingClient
				.newBuilder(ctxt)
				.enablePendingPurchases()
				.setListener(purchasesListener)
				.build();
	}

	/**
	 * Rebuilds the ad-free flag from the store's list of owned purchases instead of keeping the
	 * stored value.
	 */
	private void queryPurchases() {
		Logger.log("InAppBillingManager", "queryPurchases");
		String skuId = getProductId(preferences);

		if (TextUtils.isEmpty(skuId)) {
			return;
		}
		if (null == billingClient || !billingClient.isReady()) {
			return;
		}

		List<String> skuList = new ArrayList<>();
		skuList.add(getProductId(preferences));

		ProductDetails.ProductDetailsBuilder paramsBuilder = ProductDetails.newBuilder().setProductType(BillingClient.SkuType.INAPP);

		billingClient.queryPurchasesAsync(paramsBuilder.build(), new SkuDetailsCallback() {
			@Override
			public void onSkuDetails(BillingResult billingResult, List purchases) {
				// Stays false unless an acknowledged matching purchase is found, so an empty or
				// unmatched list writes false; an unacknowledged match returns early and leaves
				// the flag to acknowledgeListener.
				boolean adFreeInfo = false;
				boolean purchaseIsEmpty = purchases.isEmpty();

				Logger.log("InAppBillingManager", "queryPurchases: purchaseIsEmpty= " + purchaseIsEmpty);

				if (!purchaseIsEmpty) {
					for (Object purchaseObj : purchases) {
						Purchase currentPurchase = (Purchase) purchaseObj;
						if (!TextUtils.isEmpty(skuId)) {
							if (containsSku(currentPurchase, skuId)) {
								if (!currentPurchase.isAcknowledged()) {
									acknowledgePurchase(currentPurchase.getPurchaseToken());
									return;
								} else {
									adFreeInfo = true;
								}
								break;
							}
						}
					}
				}

				Logger.log("InAppBillingManager", "queryPurchases: adFree= " + adFreeInfo);
				setAdFree(adFreeInfo);
			}
		});
	}

	private static boolean isNetworkAvailable(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager)ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnectedOrConnecting());
	}

	/**
	 * Offers the purchase only with a client, a network and a stored flag of false (state 1); an
	 * unknown state of -1 also gives false.
	 */
	public boolean canPurchaseAdFree(Context context) {
		if (billingClient == null)
			return false;

		if (!isNetworkAvailable(context))
			return false;

		int adFreeState = getAdFreeState();
		return adFreeState == 1;
	}

	public void showDialog(AppCompatActivity activity, PurchaseExecutor.PurchaseCallback callback) {
		TaskRunner.execute(new PurchaseExecutor(activity, callback));
	}

	public static InAppBillingManager getInstance(Context context, String skuId) {
		if (null == instance)
			instance = new InAppBillingManager(context, skuId);
		return instance;
	}

	public static InAppBillingManager getInstance(Context context) {
		return getInstance(context, null);
	}

	public static void initialize(Context context, String skuId) {
		InAppBillingManager instance = getInstance(context, skuId);
		instance.startConnection();
	}

	public static void register(Object o) {
		if (!EventBus.getDefault().isRegistered(o))
			EventBus.getDefault().register(o);
	}

	public static void unregister(Object o) {
		if (EventBus.getDefault().isRegistered(o))
			EventBus.getDefault().unregister(o);
	}

	/**
	 * Looks up store details for the stored product id and opens the billing screen; the purchase
	 * result later reaches purchasesListener.
	 */
	void launchPurchaseFlow(Activity activity) {
		if (null == billingClient) {
			return;
		}

		List<String> skuList = new ArrayList<>();
		skuList.add(getProductId(preferences));

		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(skuList)
				.setType(BillingClient.SkuType.INAPP)
				.build();

		billingClient.querySkuDetailsAsync(params, new PurchasesCallback() {
			@Override
			public void onPurchasesQueried(BillingResult billingResult, List skuDetailsList) {
				// A null details list is treated as empty, which ends in ITEM_UNAVAILABLE being
				// posted below.
				if (null == skuDetailsList) {
					skuDetailsList = new ArrayList<>();
				}
				String skuId = getProductId(preferences);
				SkuDetails skuDetails = null;
				for (Object skuDetailsObj : skuDetailsList) {
					SkuDetails currentDetails = (SkuDetails) skuDetailsObj;
					if (!TextUtils.equals(skuId, currentDetails.getSku())) {
						continue;
					}
					skuDetails = currentDetails;
					break;
				}
				if (null != skuDetails) {
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();
					billingClient.launchBillingFlow(activity, billingFlowParams);
				} else {
					EventBus.getDefault().post(new PurchaseResponseEvent(BillingResponseCode.ITEM_UNAVAILABLE));
				}
			}
		});
	}

	/**
	 * The store's answer arrives in acknowledgeListener, which sets the flag and posts the
	 * response.
	 */
	private void acknowledgePurchase(String token) {
		app.billing.Purchase acknowledgePurchaseParams = app.billing.Purchase.builder()
			.setPurchaseToken(token)
			.build();
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
	}

	private static String getProductId(SharedPreferences prefs) {
		return prefs.getString("inapp_product_id", null);//NON-NLS
	}

	private static SharedPreferences getPreferences(Context ctxt) {
		return PreferenceManager.getDefaultSharedPreferences(ctxt);
	}

	/**
	 * True when any SKU of the purchase equals skuId; TextUtils.equals treats two nulls as equal
	 * and one null as unequal.
	 */
	private boolean containsSku(Purchase purchase, String skuId) {
		if (null == purchase) return false;
		List<String> skus = purchase.getSkus();
		if (skus.isEmpty()) return false;
		for (String sku : skus) {
			if (TextUtils.equals(sku, skuId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing without a client, when already ready, or while a setup started here has not
	 * called back yet.
	 */
	public void startConnection() {
		if (null == billingClient) {
			return;
		}
		if (setupInProgress || billingClient.isReady()) {
			return;
		}
		setupInProgress = true;
		billingClient.startConnection(billingSetupListener);
	}

	/**
	 * Returns true only if the client is ready now; with reconnect set and no setup pending it
	 * also starts one, so callers wait for the ready or disconnected event.
	 */
	public boolean ensureConnected(boolean reconnect) {
		if (null == billingClient) return false;
		boolean r = billingClient.isReady();
		if (r || setupInProgress) {
			return r;
		}
		if (!reconnect) {
			return false;
		}
		startConnection();
		return false;
	}

	private void setAdFree(boolean newValue) {
		// commit is synchronous, so getAdFreeState sees the new value at once.
		preferences.edit().putBoolean("inapp_is_ad_free", newValue).commit();
	}

	/**
	 * Maps the stored flag to three states: -1 when never written, 0 when true, 1 when false; e.g.
	 * after a cancel writes false this returns 1.
	 */
	public int getAdFreeState() {
		if (preferences.contains("inapp_is_ad_free")) {//NON-NLS
			return preferences.getBoolean("inapp_is_ad_free", false) ? 0 : 1;
		}
		return -1;
	}

	public boolean isAdFree() {
		return getAdFreeState() != 0;
	}
}
