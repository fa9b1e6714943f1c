/*
 * View identifiers the player fragment looks up in its inflated layout for the album art, title,
 * artist, controls, progress and elapsed time.
 */
package app.res2;

public abstract class ViewIds {
    public static final int albumArtView = 2131296350;
    public static final int artistView = 2131296367;
    public static final int controlsContainer = 2131296777;
    public static final int playPauseButton = 2131296779;
    public static final int progressBar = 2131296852;
    public static final int elapsedTimeView = 2131296945;
    public static final int titleView = 2131296948;
}
