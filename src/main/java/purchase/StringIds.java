package purchase;

/**
 * String resource ids, inlined at compile time. pleaseWait labels the progress spinner; the rest are
 * response messages chosen in PurchaseExecutor.
 */
public abstract class StringIds {
    public static final int billingUnavailable = 2131886221;
    public static final int itemUnavailable = 2131886227;
    public static final int featureNotSupported = 2131886224;
    public static final int itemAlreadyOwned = 2131886225;
    public static final int pleaseWait = 2131886587;
    public static final int adFreeNotConfirmed = 2131886219;
    public static final int itemNotOwned = 2131886226;
    public static final int userCanceled = 2131886230;
    public static final int developerError = 2131886222;
    public static final int serviceUnavailable = 2131886229;
    public static final int error = 2131886223;
    public static final int serviceDisconnected = 2131886228;
    public static final int adFreeOk = 2131886220;
}
