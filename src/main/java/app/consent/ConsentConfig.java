package app.consent;

/**
 * Immutable snapshot of the builder's fields at build time.
 */
public class ConsentConfig {
    private final boolean cancelable;
    private final String title;
    private final DeviceConfig listener;

    /**
     * The marker argument is ignored; build() passes null.
     */
    ConsentConfig(ConsentConfigBuilder builder, ConfigMarker marker) {
        this.cancelable = builder.cancelable;
        this.title = builder.title;
        this.listener = builder.listener;
    }

    public final String getTitle() {
        return this.title;
    }

    public DeviceConfig getListener() {
        return this.listener;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    /**
     * Title has no setter here, so built configs keep a null title; cancelable defaults to false
     * and listener to null.
     */
    public static final class ConsentConfigBuilder {

        private boolean cancelable;

        private String title;

        private DeviceConfig listener;

        public ConsentConfig build() {
            return new ConsentConfig(this, null);
        }

        public ConsentConfigBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConsentConfigBuilder setListener(DeviceConfig deviceConfig) {
            this.listener = deviceConfig;
            return this;
        }
    }
}
