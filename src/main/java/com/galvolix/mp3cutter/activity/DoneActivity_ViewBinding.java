/*
 * Finds the native ad view and three text views of DoneActivity by id, casts each and stores it in
 * the activity's fields, failing with an exception that names the field when one is missing.
 * unbind nulls those fields once and throws on any later call.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.mp3cutter.R;
import com.google.android.gms.ads.NativeExpressAdView;

public class DoneActivity_ViewBinding implements Unbinder {
    private DoneActivity target;

    public DoneActivity_ViewBinding(DoneActivity target, View source) {
        this.target = target;
        target.mNativeAdView = Utils.findRequiredViewAsType(source, R.id.nativeAdView, "field 'mNativeAdView'", NativeExpressAdView.class);
        target.mOptions = Utils.findRequiredViewAsType(source, R.id.options, "field 'mOptions'", TextView.class);
        target.mMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mMenu'", TextView.class);
        target.mPlay = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlay'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        DoneActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a second unbind throw.
        this.target = null;
        target.mNativeAdView = null;
        target.mOptions = null;
        target.mMenu = null;
        target.mPlay = null;
    }
}
