package res;

/**
 * Never instantiated; its one id is read at run time, not inlined.
 */
public abstract class SoundResources {
    /** The sound played when a batch of conversions is done. */
    public static final int SOUND_RES_ID;

    static {
        // This must equal the generated id of the sound resource.
        SOUND_RES_ID = 2131820545;
    }
}
