/*
 * Holds an immutable pair of long values, min and max, made through the nested Builder, whose
 * setters return the same builder for chaining; a limit never set stays 0.
 */
package app.billing.model;

public final class Bounds {

    private static final Bounds EMPTY = new Builder().build();

    private final long min;

    private final long max;

    /**
     * Creates builder to build {@link Bounds}.
     * @return created builder 
     */
    public static Builder builder() {
        return new Builder();
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    Bounds(long min, long max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Builder to build {@link Bounds}.
     */
    public static final class Builder {

        /**
         * Both limits start at 0, so builder().build() with no setters gives min 0 and max 0.
         */
        private long min = 0;

        private long max = 0;

        Builder() {
        }

        public Builder setMin(long val) {
            min = val;
            return this;
        }

        public Bounds build() {
            return new Bounds(min, max);
        }

        public Builder setMax(long val) {
            max = val;
            return this;
        }
    }
}
