/*
 * Exposes four mutable static int fields: two set from integer literals and two copied from R anim
 * entries.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class AttrIds {
    public static int attrA = 2130772012;
    public static int attrB = 2130772013;
    public static int hideDetails = R.anim.hide_details;
    public static int showDetails = R.anim.show_details;
}
