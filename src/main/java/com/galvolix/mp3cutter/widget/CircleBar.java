/*
 * Draws a circular dial from up to five drawables and turns touch positions into a value from 0 to
 * 1. valueAt maps a point to an angle measured from the start angle and scales it by the sweep.
 * onTouchEvent passes that value to setProgressValue during drags and on release, and reports
 * start, change and stop to the listener. onDraw lays the background and plain ring in a centred
 * square, clips the lit ring to a wedge up to the progress angle, and places the indicator at the
 * ring's edge.
 */
package com.galvolix.mp3cutter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import circlebar.CircleBarRotatingListener;

/**
 * Rotary dial. Angles are in degrees, clockwise from 3 o'clock: the ring runs from the start angle
 * over the maximum sweep, is lit up to the progress (0..1) and carries the selected indicator at
 * that point. Dragging turns it and lifting sets it where the touch ends; the gap between the
 * ring's ends snaps to the nearer end.
 */
public class CircleBar extends View {
    private Drawable ringNormal;
    private Drawable ringActive;
    private Drawable background;
    private Drawable indicatorNormal;
    private Drawable indicatorPressed;
    private int startAngle;
    private int maxSweepAngle = 360;
    private float progress;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; it selects the pressed indicator.
     */
    private boolean touching;
    private CircleBarRotatingListener listener;
    private final RectF oval = new RectF();
    /**
     * Reused on every draw for the lit wedge, so drawing allocates no new path.
     */
    private final Path activePart = new Path();

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressRingNormalResId(int resId) {
        ringNormal = load(resId);
    }

    public void setProgressRingActiveResId(int resId) {
        ringActive = load(resId);
    }

    public void setProgressBackgroundResId(int resId) {
        background = load(resId);
    }

    public void setSelectedNormalIndResId(int resId) {
        indicatorNormal = load(resId);
    }

    public void setSelectedPressedIndResId(int resId) {
        indicatorPressed = load(resId);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setMaxSweepAngle(int maxSweepAngle) {
        this.maxSweepAngle = maxSweepAngle;
        invalidate();
    }

    public void setOnCircleBarRotatingListener(CircleBarRotatingListener listener) {
        this.listener = listener;
    }

    /** Dial position, 0..1; values outside are held at the ends. */
    public void setProgressValue(float value) {
        // Clamping here also bounds touch values. The listener is called only from onTouchEvent,
        // never from this setter.
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    private Drawable load(int resId) {
        // invalidate only schedules a later draw, which runs after the returned drawable has been
        // stored.
        invalidate();
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /** The dial position under a touch point. */
    private float valueAt(float x, float y) {
        // y grows downward on screen, so positive angles run clockwise from 3 o'clock, matching
        // Canvas arcs.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Java's % keeps the sign of the dividend, so the extra +360 and second % bring the result
        // into 0..360. For example, with start 135, a touch at 0 degrees gives -135, then 225,
        // which with a 270 sweep is a value of 0.833.
        double fromStart = ((degrees - startAngle) % 360 + 360) % 360;
        if (fromStart <= maxSweepAngle) {
            return (float) (fromStart / maxSweepAngle);
        }
        // In the gap the nearer end wins. With start 135 and sweep 270, a touch at 60 degrees
        // gives 285, which is 15 past the end against 75 to the start, so the value is 1; an exact
        // tie gives 0.
        return fromStart - maxSweepAngle < 360 - fromStart ? 1f : 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press only marks the dial as touched; the value does not move until the finger
                // moves or lifts.
                touching = true;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                if (listener != null) listener.onRotationStarted(progress);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressValue(value);
                if (listener != null) listener.onRotating(progress);
                return true;
            case MotionEvent.ACTION_UP:
                setProgressValue(value);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the last value set by a move.
                touching = false;
                invalidate();
                if (listener != null) listener.onRotationStopped(progress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dial is drawn in the largest square centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        drawIn(canvas, background, oval);
        drawIn(canvas, ringNormal, oval);
        if (ringActive != null && progress > 0) {
            activePart.reset();
            activePart.moveTo(oval.centerX(), oval.centerY());
            // A pie wedge from the centre along the arc; for example, sweep 270 at progress 0.5
            // covers 135 degrees from the start angle.
            activePart.arcTo(oval, startAngle, maxSweepAngle * progress);
            activePart.close();
            canvas.save();
            canvas.clipPath(activePart);
            drawIn(canvas, ringActive, oval);
            canvas.restore();
        }
        Drawable indicator = touching && indicatorPressed != null ? indicatorPressed : indicatorNormal;
        if (indicator != null) {
            // The indicator is a square one eighth of the dial wide, centred half its width inside
            // the rim. For example, size 400 gives a 50 px square centred 175 px from the middle.
            float half = size / 16f;
            double angle = Math.toRadians(startAngle + maxSweepAngle * progress);
            float x = oval.centerX() + (float) ((size / 2f - half) * Math.cos(angle));
            float y = oval.centerY() + (float) ((size / 2f - half) * Math.sin(angle));
            drawIn(canvas, indicator, new RectF(x - half, y - half, x + half, y + half));
        }
    }

    private static void drawIn(Canvas canvas, Drawable drawable, RectF bounds) {
        if (drawable != null) {
            // Float bounds are truncated to whole pixels.
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.draw(canvas);
        }
    }
}
