/*
 * Immutable settings for showing a consent form: whether it can be cancelled, a title and an
 * optional DeviceConfig. Values are copied from a ConsentConfigBuilder once, in the
 * package-private constructor, so later changes to the builder do not reach an already built
 * config.
 */
package app.consent;

public class ConsentConfig {
    private final boolean cancelable;
    private final String title;
    private final DeviceConfig deviceConfig;

    ConsentConfig(ConsentConfigBuilder builder, ConfigMarker marker) {
        this.cancelable = builder.cancelable;
        this.title = builder.title;
        this.deviceConfig = builder.deviceConfig;
    }

    public final String getTitle() {
        return this.title;
    }

    public DeviceConfig getDeviceConfig() {
        return this.deviceConfig;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    /**
     * Title has no setter here, so built configs keep a null title; cancelable defaults to false
     * and deviceConfig to null.
     */
    public static final class ConsentConfigBuilder {

        private boolean cancelable;

        private String title;

        private DeviceConfig deviceConfig;

        /**
         * Each call makes a new snapshot, so one builder can produce several configs with
         * different settings.
         */
        public ConsentConfig build() {
            return new ConsentConfig(this, null);
        }

        public ConsentConfigBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConsentConfigBuilder setDeviceConfig(DeviceConfig deviceConfig) {
            this.deviceConfig = deviceConfig;
            return this;
        }
    }
}
