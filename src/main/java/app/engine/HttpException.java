/*
 * An IOException for a failed HTTP request that keeps a status code. Every constructor chains down
 * to the three-argument one, which sets the message, the cause and the code.
 */
package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * An exception representing a failed HTTP request.
 */
public final class HttpException extends IOException {
    /**
     * Holds -1 when the exception is built from a message alone.
     */
    private final int statusCode;


    public HttpException(int statusCode) {
        // For a code of 404, the message reads "Http request failed with status code: 404".
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    public HttpException(@NonNull String message) {
        this(message, -1 /*statusCode*/);
    }

    public HttpException(@NonNull String message,
                         int statusCode) {
        this(message, statusCode, null /*cause*/);
    }

    public HttpException(@NonNull String message,
                         int statusCode,
                         @Nullable Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
