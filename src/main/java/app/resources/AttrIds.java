package app.resources;

/**
 * These ids are plain static ints rather than final constants, so they can never serve as switch
 * case labels.
 */
public abstract class AttrIds {
    public static int attrA = 2130772012;
    public static int attrB = 2130772013;
}
