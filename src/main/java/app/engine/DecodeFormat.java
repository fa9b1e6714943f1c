package app.engine;

/**
 * Describes the encoding format to be used when decoding.
 */
public enum DecodeFormat {
    /**
     * Prefer to use ARGB_8888 for image decodes.
     */
    PREFER_ARGB_8888,

    /**
     * Prefer to use RGB_565 for image decodes.
     */
    PREFER_RGB_565;

    /**
     * The format to be used when no explicit format is provided.
     */
    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;
}
