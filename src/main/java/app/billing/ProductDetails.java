/*
 * Holds a product type that can only be set through a builder. The builder collects the type,
 * build() checks it, then hands the builder itself to the package-private constructor, which reads
 * the value back through productTypeOf. Once built, the details object has no setter, so its type
 * stays fixed even if the builder is reused.
 */
package app.billing;

public final class ProductDetails {

  private final String productType;

  ProductDetails(ProductDetailsBuilder builder) {
    // Reads through the static accessor, so the builder's field stays private to the builder.
    this.productType = ProductDetailsBuilder.productTypeOf(builder);
  }

  /** Returns type of the product. */
  public String getProductType() {
    return productType;
  }

  public static ProductDetailsBuilder newBuilder() {
    return new ProductDetailsBuilder();
  }

  public static class ProductDetailsBuilder {
    private String productType;

    public ProductDetails build() {
      // Rejects only null; an empty string is still accepted as a product type.
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      ProductDetails productDetails = new ProductDetails(this);
      return productDetails;
    }

    static String productTypeOf(ProductDetailsBuilder builder) {
      return builder.productType;
    }

    public ProductDetailsBuilder setProductType(String productType) {
      this.productType = productType;
      return this;
    }

    ProductDetailsBuilder() {}

  }
}
