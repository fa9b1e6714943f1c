/*
 * Copies seven view ids of the app's generated R.id class into public constants of package core,
 * so code there can refer to the dialog's views without importing R.
 */
package core;

import com.galvolix.mp3cutter.R;

/**
 * The id resources of the WAV conversion dialog (app.audioconvert.AudioConvertFragment).
 */
public abstract class Ids {
    public static final int cancel_button = R.id.cancel_button;
    public static final int done_button = R.id.done_button;
    public static final int percent_text = R.id.percent_text;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_layout = R.id.progress_layout;
    public static final int result_text = R.id.result_text;
    public static final int status_text = R.id.status_text;
}
