/*
 * Holds one integer literal plus values copied from R.layout and R.array, as mutable static
 * fields.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class LayoutIds {
    public static int layoutA = 2130903042;
    public static int activity_barcode_scanner = R.layout.activity_barcode_scanner;
    public static int feedbackOptions = R.array.feedbackOptions;
}
