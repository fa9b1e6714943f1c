package circlebar;

/**
 * Told how a CircleBar is turned by touch; each value is the dial position from 0 (start angle)
 * to 1 (start angle plus the maximum sweep).
 */
public interface CircleBarRotatingListener {

    void onRotationStarted(float value);

    void onRotating(float value);

    void onRotationStopped(float value);
}
