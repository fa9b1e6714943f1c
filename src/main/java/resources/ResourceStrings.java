/*
 * Holds twenty-six named integer string identifiers as static final fields set in a static
 * initializer.
 */
package resources;

public abstract class ResourceStrings {
    /**
     * Each blank final here needs exactly one assignment in the static block, or compilation
     * fails.
     */
    public static final int chooseAppTitle;
    public static final int finishedMessage;
    public static final int shareFailed;
    public static final int convertingMessage;
    public static final int progressChannelName;
    public static final int failed;
    public static final int invalidGifPath;
    public static final int runningLabel;
    public static final int missingFile;
    public static final int activityTitle;
    public static final int statusFinished;
    public static final int finishChannelName;
    public static final int invalidCommandList;
    public static final int shareChooserTitle;
    public static final int statusPreparing;
    public static final int notRootHint;
    public static final int conversionFinished;
    public static final int idleLabel;
    public static final int noSpaceLeft;
    public static final int convertReportTitle;
    public static final int statusConverting;
    public static final int noShareApp;
    public static final int tooManyProcesses;
    public static final int gifNotFound;
    public static final int cancelled;
    public static final int noAppFound;

    static {
        // These are assigned here rather than at declaration, so switch statements cannot use them
        // as case labels, and callers read the current value from this class.
        chooseAppTitle = 2131886357;
        finishedMessage = 2131886367;
        shareFailed = 2131886387;
        convertingMessage = 2131886360;
        progressChannelName = 2131886381;
        failed = 2131886364;
        invalidGifPath = 2131886372;
        runningLabel = 2131886382;
        missingFile = 2131886373;
        activityTitle = 2131886355;
        statusFinished = 2131886390;
        finishChannelName = 2131886365;
        invalidCommandList = 2131886370;
        shareChooserTitle = 2131886383;
        statusPreparing = 2131886391;
        notRootHint = 2131886378;
        conversionFinished = 2131886358;
        idleLabel = 2131886369;
        noSpaceLeft = 2131886377;
        convertReportTitle = 2131886359;
        statusConverting = 2131886388;
        noShareApp = 2131886376;
        tooManyProcesses = 2131886393;
        gifNotFound = 2131886368;
        cancelled = 2131886356;
        // Reordering these lines has no effect, because each field keeps the value assigned to it
        // by name.
        noAppFound = 2131886374;
    }
}
