package app.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Represents a transformation that can be applied to a {@link Resource}.
 */
public interface ResourceTransformer extends Key {
    /**
     * As a Key, each transformer contributes to cache digests, equality and hashing.
     */
    @NonNull
    Resource transform(@NonNull Context applicationContext,
                       @NonNull Resource resource,
                       int outputWidth,
                       int outputHeight);
}
