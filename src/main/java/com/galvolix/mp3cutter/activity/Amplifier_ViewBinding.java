/*
 * Connects Amplifier's view fields to the inflated layout and clears them again. The constructor
 * looks up each view by its ID inside source and casts it to the field's type. unbind nulls the
 * same fields so the activity no longer holds the views, and it may be called only once.
 */
package com.galvolix.mp3cutter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.widget.CircleBar;
import com.galvolix.mp3cutter.widget.TypefaceTextView;

import butterknife.internal.Utils;

public class Amplifier_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private Amplifier target;

    /**
     * Each lookup is required: findRequiredViewAsType throws if the ID is missing or the view has
     * another type, and the quoted field name goes into the error message.
     */
    public Amplifier_ViewBinding(Amplifier target, View source) {
        this.target = target;

        target.mCircleBar = Utils.findRequiredViewAsType(source, R.id.circle_bar, "field 'mCircleBar'", CircleBar.class);
        target.mTxtGainValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'mTxtGainValue'", TypefaceTextView.class);
        target.mSilent = Utils.findRequiredViewAsType(source, R.id.bt_silent, "field 'mSilent'", Button.class);
        target.mNormal = Utils.findRequiredViewAsType(source, R.id.bt_normal, "field 'mNormal'", Button.class);
        target.mMax = Utils.findRequiredViewAsType(source, R.id.bt_max, "field 'mMax'", Button.class);
        target.mMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'mMode'", TextView.class);
        target.mAmplify = Utils.findRequiredViewAsType(source, R.id.btn_amplify, "field 'mAmplify'", LinearLayout.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
        target.mPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mPlay'", ImageView.class);
    }

    @Override
    public void unbind() {
        Amplifier target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCircleBar = null;
        target.mTxtGainValue = null;
        target.mSilent = null;
        target.mNormal = null;
        target.mMax = null;
        target.mMode = null;
        target.mAmplify = null;
        target.mProgress = null;
        target.mPlay = null;
    }
}
