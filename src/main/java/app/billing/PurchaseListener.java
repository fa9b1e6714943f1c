/*
 * Declares two callbacks: one receives a BillingResult, and the other reports a failure with no
 * result.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface PurchaseListener {

  void onResult(BillingResult result);

  void onFailure();

}
