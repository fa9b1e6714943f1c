package core;

import com.galvolix.mp3cutter.R;

/**
 * The style resources of the WAV conversion dialog (app.audioconvert.AudioConvertFragment).
 */
public abstract class Styles {
    /**
     * This uses the same name as its R field, so renaming the style means renaming it here too.
     */
    public static final int dialog_theme = R.style.dialog_theme;
}
