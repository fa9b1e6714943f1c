/*
 * Holds four int constants named for heights; removeAdHeight is read from R.dimen, and the other
 * three are fixed numbers set in the static block.
 */
package resources;

import com.galvolix.mp3cutter.R;

public abstract class ResourceDimens {
    public static final int bannerHeight;
    public static final int multiMinHeight;
    public static final int singleMinHeight;
    public static final int removeAdHeight;

    static {
        bannerHeight = 2131165999;
        multiMinHeight = 2131166000;
        singleMinHeight = 2131166016;
        removeAdHeight = R.dimen.convert_remove_ad_height;
    }
}
