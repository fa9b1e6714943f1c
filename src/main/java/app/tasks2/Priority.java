/*
 * Three task priority levels; Task.forResult assigns DEFAULT.
 */
package app.tasks2;

public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
