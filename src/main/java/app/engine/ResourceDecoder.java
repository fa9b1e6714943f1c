package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import content.BinaryContent;

import java.io.IOException;

/**
 * Decodes a {@link BinaryContent} from a source object.
 */
public interface ResourceDecoder {
    /**
     * Checked before decode is tried; decode may still return null when it produces no content.
     */
    boolean handles(
            @NonNull Object source,
            @NonNull Options options) throws IOException;

    @Nullable
    BinaryContent decode(@NonNull Object source,
                         int width,
                         int height,
                         @NonNull Options options) throws IOException;
}
