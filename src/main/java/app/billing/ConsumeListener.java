package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Receives the outcome of a consume attempt.
 */
public interface ConsumeListener {

  /** Called upon completion of consume callback or attempt. */
  void onConsumeResponse(BillingResult result);

}
