/*
 * Lists the consent types with their bundle keys; VALUES fixes the iteration order to AD_STORAGE,
 * then ANALYTICS_STORAGE.
 */
package app.analytics2;

public enum ConsentType {
  AD_STORAGE("ad_storage"),
  ANALYTICS_STORAGE("analytics_storage");

  public final static ConsentType[] VALUES =
      new ConsentType[]{ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};
  public final String key;

  ConsentType(final String key) {
    this.key = key;
  }

}
