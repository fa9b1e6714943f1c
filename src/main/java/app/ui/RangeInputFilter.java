package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

// Create a custom InputFilter that checks if the entered number is within the desired range
public class RangeInputFilter implements InputFilter {
    private int min;
    private int max;


    public RangeInputFilter(int min,
                            int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Inclusive range check that works with bounds in either order, e.g. isInRange(10, 1, 5) is
     * true.
     */
    private boolean isInRange(int a,
                              int b,
                              int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {
        try {
            // The candidate is the current text with the new characters in place of the replaced
            // range; empty or non-numeric text fails parsing and is rejected.
            String text = dest.toString();
            int input = Integer.parseInt(text.substring(0, dstart) + source.subSequence(start, end) + text.substring(dend));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException e) {
            // Do nothing
        }
        // An empty result discards the inserted text; returning null above keeps it.
        return "";
    }
}
