package core;

import com.galvolix.mp3cutter.R;

/**
 * The layout resources of the WAV conversion dialog (app.audioconvert.AudioConvertFragment).
 */
public abstract class Layouts {
    /**
     * This uses the same name as its R field, so renaming the layout means renaming it here too.
     */
    public static final int audio_convert_dialog = R.layout.audio_convert_dialog;
}
