package app.swipe;

/**
 * Callback that receives a view, a position and two float values, and reports whether it
 * handled them.
 */
public interface SwipeCallback {
    /**
     * Single abstract method, so a lambda can implement this callback.
     */
    boolean onSwipe(android.view.View view, int offset, float velocityX, float velocityY);
}
