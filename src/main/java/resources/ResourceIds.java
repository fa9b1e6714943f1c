/*
 * Holds forty-one named integer view identifiers as static final fields, each set exactly once in
 * the static initializer; the class is abstract, so it cannot be instantiated.
 */
package resources;

public abstract class ResourceIds {
    /**
     * These are blank finals: the compiler requires each of them to be assigned exactly once in
     * the static block, so adding a field here means adding its assignment below.
     */
    public static final int statusView;
    public static final int adContainer;
    public static final int cancelIcon;
    public static final int openIcon;
    public static final int doneContainer;
    public static final int itemShareButton;
    public static final int cancelButton;
    public static final int infoText;
    public static final int resultContainer;
    public static final int closeAction;
    public static final int gifProgress;
    public static final int missingContainer;
    public static final int spinner;
    public static final int gifView;
    public static final int actionButton;
    public static final int percentView;
    public static final int itemOpenButton;
    public static final int removeAdView;
    public static final int reportHeader;
    public static final int titleView;
    public static final int gifContainer;
    public static final int nameText;
    public static final int statusIcon;
    public static final int progressBar;
    public static final int reportList;
    public static final int startTimeView;
    public static final int progressContainer;
    public static final int iconView;
    public static final int returnRes;
    public static final int fileNameView;
    public static final int listView;
    public static final int bottomLayout;
    public static final int shareButton;
    public static final int openContainer;
    public static final int shareIcon;
    public static final int notificationProgressBar;
    public static final int endTimeView;
    public static final int statusText;
    public static final int statusBar;
    public static final int actionItem;
    public static final int hundredPercentView;

    static {
        // The values are assigned in a static block rather than at declaration, so these are not
        // compile-time constants. They cannot serve as switch case labels, and readers fetch the
        // value from this class at run time instead of inlining it.
        statusView = 2131296972;
        adContainer = 2131296425;
        cancelIcon = 2131296984;
        openIcon = 2131296907;
        doneContainer = 2131296538;
        itemShareButton = 2131296786;
        cancelButton = 2131296445;
        infoText = 2131296772;
        resultContainer = 2131296897;
        closeAction = 2131296446;
        gifProgress = 2131296637;
        missingContainer = 2131296774;
        spinner = 2131296946;
        gifView = 2131296638;
        actionButton = 2131296326;
        percentView = 2131296789;
        itemOpenButton = 2131296502;
        removeAdView = 2131296814;
        reportHeader = 2131296858;
        titleView = 2131296948;
        // Nothing here checks that values are distinct; two fields given the same number could not
        // be told apart by code that compares by value.
        gifContainer = 2131296621;
        nameText = 2131296785;
        statusIcon = 2131296957;
        progressBar = 2131296791;
        reportList = 2131296871;
        startTimeView = 2131296947;
        progressContainer = 2131296800;
        iconView = 2131296756;
        returnRes = 2131296440;
        fileNameView = 2131296580;
        listView = 2131296656;
        bottomLayout = 2131296444;
        shareButton = 2131296908;
        openContainer = 2131296787;
        shareIcon = 2131296642;
        notificationProgressBar = 2131296798;
        endTimeView = 2131296579;
        statusText = 2131296971;
        statusBar = 2131296954;
        actionItem = 2131296414;
        // The assignment order does not follow the declaration order; only the pairing of each
        // name with its value matters.
        hundredPercentView = 2131296641;
    }
}
