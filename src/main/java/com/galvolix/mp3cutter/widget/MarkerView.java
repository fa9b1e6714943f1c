/*
 * Makes a focusable image act as a marker that forwards touch, key, focus and redraw events to a
 * single MarkerListener. The marker itself holds no position; the listener decides how each event
 * moves it. The view keeps a count of repeated key-down events, which scales how far arrow presses
 * move. Any key-up resets the count.
 */
package com.galvolix.mp3cutter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MarkerView extends AppCompatImageView {
    private int pressCount;
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        pressCount = 0;
        listener = null;
    }

    /**
     * Every redraw of the marker is reported to the listener once the image has been drawn.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerRedraw();
        }
    }

    protected void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        // Only gaining focus is reported, and it is reported before the superclass handles the
        // change.
        if (hasFocus && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(hasFocus, direction, previous);
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        this.pressCount++;
        // Step size grows with the number of repeated key presses
        int numSteps = (int) Math.sqrt((this.pressCount / 2) + 1);
        if (this.listener != null) {
            // The DPAD keys are consumed only when a listener is set.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.listener.onMarkerMovedLeft(this, numSteps);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.listener.onMarkerMovedRight(this, numSteps);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.listener.onMarkerSelected(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Releasing any key restarts the acceleration from a single step.
        this.pressCount = 0;
        if (this.listener != null) {
            this.listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, msg);
    }

    /**
     * The listener is used without a null check, so it must be set before touch events arrive.
     * Returning true keeps the move and up events of the gesture coming to this view.
     */
    public boolean onTouchEvent(MotionEvent e) {
        // X is taken in raw screen coordinates.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focusing on press makes the following arrow keys act on this marker.
                requestFocus();
                this.listener.onMarkerPressed(this, e.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                this.listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onMarkerDragged(this, e.getRawX());
                break;
        }
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * Supplied by the owning layout; every callback passes the marker it concerns, so one listener
     * can serve several markers.
     */
    public interface MarkerListener {
        void onKeyReleased();

        void onMarkerDragged(MarkerView markerView, float rawX);

        void onMarkerFocused(MarkerView markerView);

        void onMarkerMovedLeft(MarkerView markerView, int steps);

        void onMarkerMovedRight(MarkerView markerView, int steps);

        void onMarkerPressed(MarkerView markerView, float rawX);

        void onMarkerRedraw();

        void onMarkerReleased(MarkerView markerView);

        void onMarkerSelected(MarkerView markerView);
    }
}
