/*
 * Wraps a single TimeSpan as an immutable value made through the chained Builder; if setSpan is
 * never called the span stays null, so anything reading getSpan must be ready for null.
 */
package app.billing.model;

public final class TimeSlot {

    private static final TimeSlot EMPTY = new Builder().build();

    private final TimeSpan span;

    /**
     * Creates builder to build {@link TimeSlot}.
     * @return created builder 
     */
    public static Builder builder() {
        return new Builder();
    }

    public TimeSpan getSpan() {
        return span;
    }

    TimeSlot(TimeSpan span) {
        this.span = span;
    }

    /**
     * Builder to build {@link TimeSlot}.
     */
    public static final class Builder {

        private TimeSpan span = null;

        Builder() {
        }

        public TimeSlot build() {
            return new TimeSlot(span);
        }

        public Builder setSpan(TimeSpan val) {
            span = val;
            return this;
        }
    }
}
