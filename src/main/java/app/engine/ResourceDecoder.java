/*
 * Contract for decoders: handles reports whether a source can be decoded under the given Options,
 * and decode builds a Resource for a target width and height.
 */
package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes a {@link Resource} from a source object.
 */
public interface ResourceDecoder {
    boolean handles(
            @NonNull Object source,
            @NonNull Options options) throws IOException;

    /**
     * A null result means that no Resource was produced.
     */
    @Nullable
    Resource decode(@NonNull Object source,
                    int width,
                    int height,
                    @NonNull Options options) throws IOException;
}
