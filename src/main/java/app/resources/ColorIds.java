/*
 * Gathers int values as public static fields: two integer literals, two R.dimen entries and the
 * rest from R.color. None are final, so each is read at run time rather than inlined, and any code
 * that reassigns one changes it for every reader.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class ColorIds {
    public static int colorA = 2131165265;
    public static int colorB = 2131165267;
    public static int emptyTextHorizontalPadding = R.dimen.emptyTextHorizontalPadding;
    public static int emptyTextVerticalPadding = R.dimen.emptyTextVerticalPadding;
    public static int map_background = R.color.map_background;
    public static int map_selected_shelf = R.color.map_selected_shelf;
    public static int map_shelf = R.color.map_shelf;
    public static int map_end_shelf = R.color.map_end_shelf;
    public static int map_start_shelf = R.color.map_start_shelf;
    public static int map_exit_shelf = R.color.map_exit_shelf;
    public static int map_found_shelf = R.color.map_found_shelf;
    public static int map_book = R.color.map_book;
    public static int map_space = R.color.map_space;
    public static int map_wall = R.color.map_wall;
    public static int map_path = R.color.map_path;
}
