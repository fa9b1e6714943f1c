/*
 * super.onMeasure runs first. When the ratio is enabled and positive, the measured width is kept
 * and the height is replaced. Each setter requests layout so that its change applies at the next
 * measure.
 */
package com.galvolix.appspromoad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that, while enabled, takes its height from its width: height = width / ratio.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private boolean aspectRatioEnabled;
    private float aspectRatio = 1f;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio > 0) {
            int width = getMeasuredWidth();
            // The height spec is ignored here. For example, width 300 with ratio 1.5 gives height
            // 200.
            setMeasuredDimension(width, Math.round(width / aspectRatio));
        }
    }
}
