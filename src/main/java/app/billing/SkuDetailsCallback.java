package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Delivers the result of a sku details query together with the matching details.
 */
public interface SkuDetailsCallback {

  /**
   * Called upon completion of a sku details query.
   * @param result query result.
   * @param details list of query results.
   */
  void onSkuDetails(BillingResult result, List details);

}
