/*
 * Collects integer view ids in one abstract class. A first block of literal values is named after
 * Java keywords. The ids after it are taken from the app's generated R class, for the views of the
 * text-choice and trim-time dialogs.
 */
package app.ui;

import com.galvolix.mp3cutter.R;

public abstract class KeywordIds {
    /**
     * Literal values are fixed when this class compiles, so a change to whatever they refer to is
     * not reflected here. The R-based entries below follow the generated R class instead.
     */
    public static final int thisId = 2131296386;

    public static final int whileId = 2131296385;

    public static final int finalId = 2131296384;

    public static final int doId = 2131296383;

    public static final int instanceofId = 2131296382;

    public static final int interfaceId = 2131296391;

    public static final int superId = 2131296375;

    public static final int strictfpId = 2131296387;

    public static final int publicId = 2131296388;

    public static final int constId = 2131296389;

    public static final int elseId = 2131296390;

    public static final int throwsId = 2131296380;

    public static final int staticId = 2131296381;

    public static final int classId = 2131296376;

    public static final int caseId = 2131296379;

    public static final int defaultId = 2131296377;

    public static final int gotoId = 2131296378;

    public static final int abstractId = 2131296373;

    public static final int synchronizedId = 2131296395;

    public static final int catchId = 2131296394;

    public static final int forId = 2131296396;

    public static final int newId = 2131296440;

    public static final int throwId = 2131296443;

    public static final int protectedId = 2131296566;

    public static final int ifId = 2131296612;

    public static final int implementsId = 2131296697;

    public static final int finallyId = 2131296331;

    public static final int returnId = 2131296374;

    public static final int packageId = 2131296890;

    public static final int volatileId = 2131296371;

    public static final int continueId = 2131296898;

    public static final int breakId = 2131297021;

    // Views of TextChoiceDialog
    public static final int choiceTextField = R.id.choice_text_field;
    /**
     * The entries of this spinner match the four choice strings that StringIds lists in spinner
     * order.
     */
    public static final int choiceSpinner = R.id.choice_spinner;
    public static final int choiceOkButton = R.id.choice_ok_button;
    public static final int choiceCancelButton = R.id.choice_cancel_button;

    // Views of TrimTimeDialogFragment
    public static final int hoursEdit = R.id.trim_hours;
    /**
     * The hours, minutes and seconds are separate fields, so each part of the time is entered on
     * its own.
     */
    public static final int minutesEdit = R.id.trim_minutes;
    public static final int secondsEdit = R.id.trim_seconds;
    /**
     * These are the two buttons that close the trim-time dialog, either cancelling it or setting
     * the time.
     */
    public static final int trimCancelButton = R.id.trim_cancel_button;
    public static final int trimSetButton = R.id.trim_set_button;
}
