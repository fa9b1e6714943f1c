package purchase;

/**
 * String resource ids, inlined at compile time. strDo labels the progress spinner; the rest are
 * response messages chosen in PurchaseExecutor.
 */
public abstract class StringIds {
    public static final int strAbstract = 2131886221;
    public static final int strCase = 2131886227;
    public static final int strClass = 2131886224;
    public static final int strDefault = 2131886225;
    public static final int strDo = 2131886587;
    public static final int strFinally = 2131886219;
    public static final int strGoto = 2131886226;
    public static final int strInstanceof = 2131886230;
    public static final int strReturn = 2131886222;
    public static final int strStatic = 2131886229;
    public static final int strSuper = 2131886223;
    public static final int strThrows = 2131886228;
    public static final int strVolatile = 2131886220;
}
