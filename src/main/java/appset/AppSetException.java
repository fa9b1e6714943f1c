/*
 * A checked exception that carries only a message string.
 */
package appset;

final class AppSetException extends Exception {
    public AppSetException(String str) {
        super(str);
    }
}
