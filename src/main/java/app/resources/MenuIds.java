/*
 * Holds six integer literals and five values copied from R.menu as mutable static fields;
 * MapSetupFragment inflates mapSetup into its options menu.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class MenuIds {
    public static int menuA = 2131623936;
    public static int menuB = 2131623937;
    public static int menuC = 2131623938;
    public static int menuD = 2131623939;
    public static int menuE = 2131623940;
    public static int menuF = 2131623941;
    /**
     * MapSetupFragment inflates this menu, so it must contain item disable_updates.
     */
    public static int mapSetup = R.menu.map_setup;
    /**
     * These are copied once when the class is initialised; reassigning a field later changes what
     * every reader sees.
     */
    public static int selectionMenu = R.menu.selection_menu;
    public static int bookMap = R.menu.book_map;
    public static int search = R.menu.search;
    public static int updateMap = R.menu.update_map;
}
