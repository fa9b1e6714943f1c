/*
 * A queued callback that reacts to a finished task when drained.
 */
package app.tasks;

interface ListenerRegistration {
    void dispatch(Task task);
}
