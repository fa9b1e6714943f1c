package app.engine;

/**
 * An enum describing how to save a given source resource to cache.
 */
public enum EncodeStrategy {
    /**
     * Save the original source data.
     */
    SOURCE,

    /**
     * Save a fully decoded and transformed resource.
     */
    TRANSFORMED,
    /**
     * Do not save any source data.
     */
    NONE
}
