/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.lookup;

public class LookupException extends RuntimeException {

    public LookupException(String message) {
        super(message);
    }
}
