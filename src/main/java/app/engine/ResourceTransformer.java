package app.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import content.BinaryContent;

/**
 * Represents a transformation that can be applied to a {@link BinaryContent}.
 */
public interface ResourceTransformer extends Key {
    /**
     * As a Key, each transformer contributes to cache digests, equality and hashing.
     */
    @NonNull
    BinaryContent transform(@NonNull Context applicationContext,
                            @NonNull BinaryContent resource,
                            int outputWidth,
                            int outputHeight);
}
