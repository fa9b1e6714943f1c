/*
 * Combined success, failure and cancel callback, implemented by TaskAwaiter.
 */
package app.tasks;

interface TaskListener extends OnSuccessListener, OnFailureListener, OnCanceledListener {
}
