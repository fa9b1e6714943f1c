package app.engine;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Represents a method to write data for the given object to a file.
 */
public interface ResourceEncoder {
    /**
     * Writes the given data to the given file and returns True if
     * the write completed
     * successfully.
     *
     * @param data    The data to write.
     * @param file    The File to write the data to.
     * @param options The set of options to apply when encoding.
     */
    boolean encode(@NonNull Object data,
                   @NonNull File file,
                   @NonNull Options options);
}
