/*
 * Builds a TaskCallback from a tag, a task class, an Encoding and a Transformer.
 */
package app.tasks2;

public interface TaskFactory {

    TaskCallback create(String tag, Class task, Encoding encoding, Transformer storage);
}
