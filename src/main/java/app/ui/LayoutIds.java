/*
 * Holds layout ids: four literal integers, then two taken from the generated R class for the
 * text-choice and trim-time dialog layouts.
 */
package app.ui;

import com.galvolix.mp3cutter.R;

public abstract class LayoutIds {
    public static final int FIRST_ID = 2131492909;
    public static final int SECOND_ID = 2131492907;
    public static final int THIRD_ID = 2131492910;
    public static final int FOURTH_ID = 2131492908;

    // Layouts of the app.dialog dialogs
    public static final int TEXT_CHOICE_DIALOG = R.layout.dialog_text_choice;
    public static final int TRIM_TIME_DIALOG = R.layout.dialog_trim_time;
}
