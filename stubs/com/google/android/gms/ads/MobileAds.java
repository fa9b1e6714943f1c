/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (AdMob is not on Maven Central).
 * Initialising starts no ad service: it reports at once that no adapter is ready.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning, unlike the SDK, which finishes initialising asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
