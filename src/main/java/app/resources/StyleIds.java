/*
 * Holds two integer literals and two R.plurals values as mutable static fields.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class StyleIds {

    public static int styleB = 2131755009;
    public static int styleA = 2131755008;
    public static int itemsSelected = R.plurals.itemsSelected;
    public static int levelCount = R.plurals.levelCount;
}
