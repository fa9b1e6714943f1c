package resources;

import com.galvolix.mp3cutter.R;

/**
 * Options menus of the converter screens.
 */
public abstract class ResourceMenus {
    /**
     * One menu is for the report screen and one for the batch screen.
     */
    public static final int convertReportMenu = R.menu.menu_convert_report;
    public static final int multiConvertMenu = R.menu.menu_multi_convert;
}
