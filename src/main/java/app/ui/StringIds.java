/*
 * Holds string ids: two literal integers, then ids from the generated R class for the text-choice
 * dialog title, its four choice labels and the trim-time dialog title. The abstract class has no
 * methods and acts only as a constant holder.
 */
package app.ui;

import com.galvolix.mp3cutter.R;

public abstract class StringIds {
    public static final int primaryId = 2131951632;

    public static final int secondaryId = 2131952189;

    // TextChoiceDialog title and its four kinds, in spinner order
    public static final int choiceDialogTitle = R.string.choice_dialog_title;
    public static final int firstChoice = R.string.choice_music;
    public static final int secondChoice = R.string.choice_alarm;
    public static final int thirdChoice = R.string.choice_notification;
    public static final int fourthChoice = R.string.choice_ringtone;

    public static final int trimTimeDialogTitle = R.string.trim_time_dialog_title;
}
