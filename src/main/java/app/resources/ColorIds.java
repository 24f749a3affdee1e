package app.resources;

/**
 * Non-final ints, so callers compare them with if chains.
 */
public abstract class ColorIds {
    public static int colorA = 2131165265;
    public static int colorB = 2131165267;
}
