/*
 * Holds an integer range clamping helper.
 */
package app.ui;

import java.util.Random;

public abstract class MathUtil {

    private static final Random random = new Random();

    /**
     * min is checked first, so when min exceeds max, clamp(5, 10, 0) returns 10.
     */
    public static int clamp(int value,
                            int min,
                            int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
