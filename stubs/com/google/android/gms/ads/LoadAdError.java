/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad did not load.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's ERROR_CODE_NO_FILL. */
    static final int NO_FILL = 3;

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** What every load of the stand-in reports: no ad service, no ad. */
    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No ad service in this build", "com.google.android.gms.ads");
    }
}
