/*
 * Stand-in for the Google Mobile Ads SDK's native express ad view (older SDKs). Like the banner
 * stand-in it reaches no ad service: every load reports a failed load (no fill) to the view's
 * listener on the main thread, and the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
