package app.engine;

/**
 * Describes the colorspace to be used when decoding.
 */
public enum ColorSpace {
    /**
     * The standard sRGB space; DISPLAY_P3 is the wider Display P3 gamut.
     */
    SRGB,

    DISPLAY_P3
}
