package app.engine;

/**
 * Identifies the source of the data that is being loaded.
 */
public enum DataSource {
    /**
     * Retrieved from a local source.
     */
    LOCAL,

    /**
     * Retrieved from a remote source.
     */
    REMOTE,

    /**
     * Retrieved from the data disk cache.
     */
    DATA_DISK_CACHE,

    /**
     * Retrieved from the resource disk cache.
     */
    RESOURCE_DISK_CACHE,
    /**
     * Retrieved from an in memory cache.
     */
    MEMORY_CACHE
}
