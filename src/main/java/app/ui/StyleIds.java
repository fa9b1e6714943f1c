/*
 * Holds style ids as static int constants: a run of literal integers named after Java keywords,
 * then one theme for the trim-time dialog taken from the generated R class. The class is abstract
 * and has no methods, so it serves only as a holder of these values.
 */
package app.ui;

import com.galvolix.mp3cutter.R;

public abstract class StyleIds {
    /**
     * Literal values are compiled in as fixed numbers, so a change to whatever they refer to is
     * not picked up here.
     */
    public static final int thisStyle = 2131886153;
    public static final int whileStyle = 2131886152;
    public static final int finalStyle = 2131886151;
    public static final int doStyle = 2131886148;
    public static final int instanceofStyle = 2131886147;
    public static final int interfaceStyle = 2131886161;
    public static final int superStyle = 2131886135;
    public static final int strictfpStyle = 2131886154;
    public static final int publicStyle = 2131886158;
    public static final int constStyle = 2131886159;
    public static final int elseStyle = 2131886160;
    public static final int throwsStyle = 2131886145;
    public static final int staticStyle = 2131886146;
    public static final int classStyle = 2131886137;
    public static final int caseStyle = 2131886143;
    public static final int defaultStyle = 2131886140;
    public static final int gotoStyle = 2131886142;
    public static final int abstractStyle = 2131886128;
    public static final int returnStyle = 2131886134;
    public static final int synchronizedStyle = 2131886163;
    public static final int catchStyle = 2131886162;
    public static final int forStyle = 2131886164;
    public static final int newStyle = 2131886165;
    public static final int throwStyle = 2131886166;
    public static final int protectedStyle = 2131886167;
    public static final int ifStyle = 2131886168;
    public static final int implementsStyle = 2131886171;
    public static final int finallyStyle = 2131886126;
    public static final int volatileStyle = 2131886127;

    /**
     * Because this value is resolved through R, it stays in step with the generated resource
     * class.
     */
    public static final int trimTimeDialogTheme = R.style.Theme_TrimTimeDialog;
}
