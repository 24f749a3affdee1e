package app.resources;

public abstract class StyleIds {

    /**
     * Declaration order has no effect. Listing styleB before styleA changes nothing.
     */
    public static int styleB = 2131755009;
    public static int styleA = 2131755008;
}
