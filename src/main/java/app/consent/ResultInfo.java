/*
 * Immutable pair of a numeric result code and a message, handed to the consent callbacks.
 */
package app.consent;

public class ResultInfo {
    private final int code;
    private final String message;

    public ResultInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
