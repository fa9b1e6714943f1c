package app.connect;

import com.google.android.gms.common.api.Status;

import app.api.ApiException;
import app.api.ResolvableApiException;

public abstract class ResultFactory {

    /**
     * Wraps the status in ResolvableApiException when it carries a resolution, so callers can
     * start it.
     */
    public static ApiException fromStatus(Status status) {
        return (ApiException)(status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status));
    }

}
