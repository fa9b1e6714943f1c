package res;

import com.galvolix.mp3cutter.R;

/**
 * Messages of the file probe's progress dialog.
 */
public abstract class ResourceStrings {
    /**
     * One id is for a single file and one for several.
     */
    public static final int SCANNING_ONE = R.string.scanning_one;
    public static final int SCANNING_MANY = R.string.scanning_many;
}
