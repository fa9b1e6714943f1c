/*
 * Makes a FrameLayout square by handing the same measure spec to the superclass for both sides.
 * The aspectMode attribute picks which spec is used: the width spec when it is 1, the height spec
 * otherwise.
 */
package com.galvolix.fmpegmediaconverter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import resources.ResourceStyleables;

/**
 * A square layout, sized from its width in mode 1 and from its height otherwise.
 */
public class SquareFrameLayout extends FrameLayout {

    /**
     * Stays at 1, so the layout is sized from its width, unless the XML sets the aspectMode
     * attribute.
     */
    private int aspectMode = 1;

    public SquareFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(
                attributeSet,
                ResourceStyleables.squareFrameLayoutAttrs,
                0,
                0
        );

        if (ta.hasValue(ResourceStyleables.aspectModeIndex)) {
            // The fallback of 2 is never used, because the value is read only after hasValue
            // confirms the attribute is present.
            aspectMode = ta.getInt(ResourceStyleables.aspectModeIndex, 2);
        }

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectMode == 1) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
