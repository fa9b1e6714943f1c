package res;

import com.galvolix.mp3cutter.R;

/**
 * String ids read by MediaConfig.
 */
public abstract class StringResources {
    /** Rotation label: the degrees followed by a degree sign. */
    public static final int numberFormat = R.string.number_format;
}
