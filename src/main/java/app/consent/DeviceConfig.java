/*
 * Holds a debug flag and an integer threshold, created through DeviceConfigBuilder. The builder
 * collects a threshold and test device IDs. build decides debug once, when the config is created,
 * from the emulator check, from whether the current device ID is among the registered IDs, or from
 * forceDebug.
 */
package app.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import internal.DeviceUtils;

public class DeviceConfig {
    private final boolean debug;
    private final int threshold;

    DeviceConfig(boolean debug, DeviceConfigBuilder deviceConfigBuilder, BuildMarker buildMarker) {
        this.debug = debug;
        this.threshold = deviceConfigBuilder.threshold;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public static class DeviceConfigBuilder {

        private final Context context;

        private final List testDeviceIds = new ArrayList();

        /**
         * Zero unless setThreshold is called, and copied unchanged with no range check.
         */
        private int threshold = 0;

        private boolean forceDebug;

        public DeviceConfigBuilder(Context context) {
            // Keeps the application context rather than the caller's, so a builder held for a long
            // time does not retain an Activity.
            this.context = context.getApplicationContext();
        }

        public DeviceConfigBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Adding the same ID twice keeps both copies, which has no effect because build only tests
         * membership.
         */
        public DeviceConfigBuilder addTestDeviceId(String id) {
            this.testDeviceIds.add(id);
            return this;
        }

        public DeviceConfig build() {
            Context context = this.context;
            Collection list = this.testDeviceIds;
            // Debug mode when on an emulator, on a registered test device, or when forced.
            return new DeviceConfig(DeviceUtils.isEmulator() || list.contains(DeviceUtils.getDeviceId(context)) || this.forceDebug, this, null);
        }
    }
}
