/*
 * Holds eight integer literals and five values copied from R.drawable entries as public static
 * non-final fields. The abstract class has only static fields and works as a namespace that
 * callers read directly; because nothing is final, the values are looked up at run time.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class DrawableIds {
    public static int drawableA = 2131230856;
    public static int drawableB = 2131230859;
    public static int drawableC = 2131230860;
    public static int drawableD = 2131230871;
    public static int drawableE = 2131230874;
    public static int drawableF = 2131230882;
    public static int drawableG = 2131230889;
    public static int drawableH = 2131230969;
    public static int listSelector = R.drawable.list_selector;
    public static int coverPlaceholder = R.drawable.cover_placeholder;
    public static int coverPlaceholderBackground = R.drawable.cover_placeholder_background;
    public static int detailsIcon = R.drawable.details_icon;
    public static int navigateIcon = R.drawable.navigate_icon;
}
