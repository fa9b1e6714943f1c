package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchaseResult {

  /** purchases. */
  private final List purchases;

  /** billing result of purchase query. */
  private final BillingResult billingResult;

  /** Construct PurchasesResult with BillingResult and purchases. */
  public PurchaseResult(BillingResult billingResult, List purchases) {
    // Both values are stored as given; null is not checked.
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  /** Get the result of the Purchases query. */
  public final BillingResult getBillingResult() {
    return this.billingResult;
  }

  /** Get the purchases. */
  public final List getPurchases() {
    return this.purchases;
  }

}
