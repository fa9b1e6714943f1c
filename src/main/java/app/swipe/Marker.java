package app.swipe;

/**
 * Marker interface without members.
 */
public interface Marker {
}
