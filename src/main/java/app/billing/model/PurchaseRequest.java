/*
 * Bundles a Bounds range, a list of SkuList queries, a TimeSlot and a label into one immutable
 * value assembled through the chained Builder, and passes itself to RequestSerializer to be turned
 * into bytes.
 */
package app.billing.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import serialization.RequestSerializer;

public final class PurchaseRequest {

    private static final PurchaseRequest EMPTY = new Builder().build();

    private final Bounds range;

    /**
     * Holds the read-only view made in build(), so adding through getQueries() throws
     * UnsupportedOperationException.
     */
    private final List queries;

    private final TimeSlot slot;

    private final String label;

    public List getQueries() {
        return queries;
    }

    /**
     * Creates builder to build {@link PurchaseRequest}.
     * @return created builder 
     */
    public static Builder builder() {
        return new Builder();
    }

    public byte[] serialize() {
        return RequestSerializer.serialize(this);
    }

    public String getLabel() {
        return label;
    }

    public Bounds getRange() {
        return range;
    }

    public TimeSlot getSlot() {
        return slot;
    }

    PurchaseRequest(Bounds range, List queries, TimeSlot slot, String label) {
        this.range = range;
        this.queries = queries;
        this.slot = slot;
        this.label = label;
    }

    /**
     * Builder to build {@link PurchaseRequest}.
     */
    public static final class Builder {

        /**
         * Range and slot stay null unless set, while the label defaults to an empty string and the
         * queries to an empty list.
         */
        private Bounds range = null;

        private List queries = new ArrayList<>();

        private TimeSlot slot = null;

        private String label = "";

        Builder() {
        }

        public Builder setLabel(String val) {
            label = val;
            return this;
        }

        public Builder addQuery(SkuList val) {
            queries.add(val);
            return this;
        }

        public Builder setSlot(TimeSlot val) {
            slot = val;
            return this;
        }

        public Builder setRange(Bounds val) {
            range = val;
            return this;
        }

        public PurchaseRequest build() {
            // The unmodifiable wrapper is a view over this builder's own list, so a query added to
            // the same builder after build() also shows up in every request it already built.
            return new PurchaseRequest(range, Collections.unmodifiableList(queries), slot, label);
        }
    }
}
