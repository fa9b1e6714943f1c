package app.res;

/**
 * Two int compile-time constants, copied into code reading them.
 */
public abstract class DimenIds {
    public static final int finallyId = 2131361794;

    public static final int volatileId = 2131361842;
}
