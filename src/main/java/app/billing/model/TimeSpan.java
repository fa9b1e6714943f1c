/*
 * Holds an immutable start and end pair of longs made through the chained Builder, storing both
 * exactly as given, with no unit attached.
 */
package app.billing.model;

public final class TimeSpan {

    private static final TimeSpan EMPTY = new Builder().build();

    private final long start;

    private final long end;

    /**
     * Creates builder to build {@link TimeSpan}.
     * @return created builder 
     */
    public static Builder builder() {
        return new Builder();
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Builder to build {@link TimeSpan}.
     */
    public static final class Builder {

        /**
         * Both ends start at 0, so setting only the end, e.g. setEnd(50), builds a span from 0 to
         * 50.
         */
        private long start = 0;

        private long end = 0;

        Builder() {
        }

        public Builder setEnd(long val) {
            end = val;
            return this;
        }

        public TimeSpan build() {
            return new TimeSpan(start, end);
        }

        public Builder setStart(long val) {
            start = val;
            return this;
        }
    }
}
