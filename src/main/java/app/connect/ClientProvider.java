/*
 * A single-method factory that turns a ResultWithList into a Task.
 */
package app.connect;

import app.tasks.Task;

public interface ClientProvider {

    Task createClient(ResultWithList result);

}
