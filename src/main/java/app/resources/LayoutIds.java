package app.resources;

/**
 * Non-final int, so it is usable only in comparisons and calls.
 */
public abstract class LayoutIds {
    public static int layoutA = 2130903042;
}
