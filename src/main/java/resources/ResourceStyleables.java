/*
 * Exposes SquareFrameLayout's styleable attribute array and the index of its aspectMode attribute
 * within it.
 */
package resources;

import com.galvolix.mp3cutter.R;

/**
 * Attributes of SquareFrameLayout.
 */
public abstract class ResourceStyleables {
    public static final int[] squareFrameLayoutAttrs = R.styleable.SquareFrameLayout;
    public static final int aspectModeIndex = R.styleable.SquareFrameLayout_aspectMode;
}
