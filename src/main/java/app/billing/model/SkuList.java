/*
 * Pairs a type string with a list of SKUs as an immutable value created through the chained
 * Builder; the type defaults to an empty string and the list to an empty one.
 */
package app.billing.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SkuList {

    private static final SkuList EMPTY = new Builder().build();

    private final String type;

    private final List skus;

    /**
     * Creates builder to build {@link SkuList}.
     * @return created builder 
     */
    public static Builder builder() {
        return new Builder();
    }

    public List getSkus() {
        return skus;
    }

    public String getType() {
        return type;
    }

    SkuList(String type, List skus) {
        this.type = type;
        this.skus = skus;
    }

    /**
     * Builder to build {@link SkuList}.
     */
    public static final class Builder {

        private String type = "";

        private List skus = new ArrayList<>();

        Builder() {
        }

        public Builder setType(String val) {
            type = val;
            return this;
        }

        public SkuList build() {
            // setSkus keeps the caller's list itself, so later changes the caller makes to it show
            // through this read-only view, and a null list makes this throw NullPointerException.
            return new SkuList(type, Collections.unmodifiableList(skus));
        }

        public Builder setSkus(List val) {
            skus = val;
            return this;
        }
    }
}
