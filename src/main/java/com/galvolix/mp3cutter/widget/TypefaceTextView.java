/*
 * A text view built from layout attributes that, right after the base constructor applies those
 * attributes, replaces its font with a typeface loaded from the app's assets.
 */
package com.galvolix.mp3cutter.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's display font (assets/fonts/DejaVuSans-ExtraLight.ttf).
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Typeface is created from the asset file on every construction.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-ExtraLight.ttf"));
    }
}
