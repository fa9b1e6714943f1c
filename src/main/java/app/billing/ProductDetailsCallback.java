package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Delivers the result of a product details query together with the matching details.
 */
public interface ProductDetailsCallback {

  /**
   * Called upon completion of a product details query.
   * @param result query result.
   * @param details list of query results.
   */
  void onProductDetails(BillingResult result, List details);

}
