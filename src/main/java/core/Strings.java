package core;

import com.galvolix.mp3cutter.R;

/**
 * The string resources of the WAV conversion dialog (app.audioconvert.AudioConvertFragment).
 */
public abstract class Strings {
    /**
     * This uses the same name as its R field, so renaming the string means renaming it here too.
     */
    public static final int file_not_found = R.string.file_not_found;
}
