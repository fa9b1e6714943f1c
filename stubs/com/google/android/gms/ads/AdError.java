/*
 * Stand-in for the Google Mobile Ads SDK's AdError (AdMob is not on Maven Central).
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * Domain is dropped here, while the SDK's AdError keeps it.
     */
    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
