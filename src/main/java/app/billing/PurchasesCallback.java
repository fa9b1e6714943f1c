package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Delivers a purchases query result together with the purchases found.
 */
public interface PurchasesCallback {

  /**
   * Called upon completion of purchases query.
   * @param billingResult response wrapper
   * @param purchases list of purchases
   */
	void onPurchasesQueried(BillingResult billingResult, List purchases);

}
