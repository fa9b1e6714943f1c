/*
 * Turns a count of seconds into a clock-style string, and adds an hours field only when at least
 * one full hour is present.
 */
package app.ui;

import java.util.Formatter;
import java.util.Locale;

public abstract class TimeFormatter {
    public static String formatDuration(int seconds) {
        int second = seconds % 60;
        int minute = seconds / 60 % 60;
        int hour = seconds / 3600;
        Formatter formatter = new Formatter();

        String timeString;

        // For example, 3725 seconds gives 1:02:05 and 125 seconds gives 02:05.
        if (hour > 0) {
            timeString = formatter.format(Locale.US, "%d:%02d:%02d", hour, minute, second).toString();
        } else {
            timeString = formatter.format(Locale.US, "%02d:%02d", minute, second).toString();
        }
        return timeString;
    }
}
