package app.swipe;

/**
 * BitmapDrawable holding a snapshot of a view, placed at the view's bounds.
 */
class ViewSnapshotDrawable extends android.graphics.drawable.BitmapDrawable {

    private float scrollCorrection;
    private float baseTop;
    private float touchStart;

    ViewSnapshotDrawable(android.view.View view, float touchStart) {
        super(view.getResources(), BitmapUtils.getBitmapFromView(view));
        baseTop = view.getTop();
        this.touchStart = touchStart;
        setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Example: base 100, touch start 250, pointer at 270, correction 0 puts the top at 120.
     */
    void updateFromTouch(android.view.MotionEvent ev) {
        // Translate our view by our original position, offset by what
        // has already been translated over the course of this drag.
        setTop((int) (baseTop - touchStart + ev.getY() + scrollCorrection));
    }

    void setTop(int top) {
        // Size stays the bitmap's intrinsic size.
        setBounds(
                getBounds().left,
                top,
                getBounds().left + getIntrinsicWidth(),
                top + getIntrinsicHeight());
    }

    void moveBy(int y) {
        // Shifting base and touch start equally leaves updateFromTouch's result unchanged; only
        // getOffsetFromBase changes.
        final int delta = isMovingUp() ? -y : y;
        baseTop += delta;
        touchStart += delta;
    }

    /**
     * Distance in pixels between the current top and the base position.
     */
    int getOffsetFromBase() {
        return (int) (getBounds().top - baseTop);
    }

    /**
     * Whether the drawable is currently above its base position.
     */
    boolean isMovingUp() {
        return baseTop > getBounds().top;
    }

    /**
     * Sets a new base position and adds the difference to the scroll correction.
     */
    void rebase(float newBase) {
        // Correction absorbs the base shift, so baseTop plus correction, and the drawn top, stay
        // unchanged.
        scrollCorrection += baseTop - newBase;
        baseTop = newBase;
    }

    int getTop() {
        return getBounds().top;
    }
}
