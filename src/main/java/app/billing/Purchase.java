package app.billing;

/** Holds a purchase token. */
public final class Purchase {

  /** Builder of the {@link Purchase} class. */
  public static final class PurchaseBuilder {

    private String purchaseToken;

    /** Builds {@link Purchase} object. */
    public Purchase build() {
      // The token is mandatory, so a missing one fails here and never later.
      if (purchaseToken == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      // The constructor ignores its argument; the token is set afterward through the static
      // setter.
      final Purchase purchase = new Purchase(null);
      Purchase.setPurchaseToken(purchase, purchaseToken);
      return purchase;
    }

    /** Sets the {@code purchaseToken} property. This value is mandatory. */
    public PurchaseBuilder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    /**
     * The parent argument is unused; builder passes null.
     */
    PurchaseBuilder(final ResultBase parent) {}
  }

  /** Purchase token. */
  private String purchaseToken;

  Purchase(final ResponseBase parent) {}

  /**
   * This is package-private so only the builder can set the token after construction.
   */
  static void setPurchaseToken(final Purchase purchase, final String purchaseToken) {
    purchase.purchaseToken = purchaseToken;
  }

  /** builder instantiator. */
  public static PurchaseBuilder builder() {
    return new PurchaseBuilder(null);
  }

  /** @return purchase token */
  public String getPurchaseToken() {
    return purchaseToken;
  }

}
