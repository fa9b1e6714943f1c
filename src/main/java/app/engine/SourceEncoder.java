package app.engine;

import androidx.annotation.NonNull;

/**
 * Represents a {@link ResourceEncoder} that can also determine a {@link EncodeStrategy}
 * for a given {@link Options}.
 */
public interface SourceEncoder extends ResourceEncoder {
    /**
     * Returns the strategy that should be used to write source data to a cache.
     */
    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
