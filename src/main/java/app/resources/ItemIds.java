/*
 * Holds fourteen integer literals and twelve values copied from R.layout, as public static
 * non-final fields. MapSetupFragment and InfoFragment pass fragmentMapSetup and fragmentInfo to
 * LayoutInflater.inflate.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class ItemIds {
    public static int itemA = 2131492893;
    public static int itemB = 2131492894;
    public static int itemC = 2131492895;
    public static int itemD = 2131492896;
    public static int itemE = 2131492897;
    public static int itemF = 2131492898;
    public static int itemG = 2131492915;
    public static int itemH = 2131492916;
    public static int itemI = 2131492917;
    /**
     * InfoFragment inflates this layout, so it must contain a TextView with id info_text.
     */
    public static int fragmentInfo = R.layout.fragment_info;
    /**
     * MapSetupFragment inflates this layout and looks up scan_button, the four floor buttons,
     * scan_instructions, update_instructions, update_instructions_text, scan_button_text and
     * update_floor_buttons without null checks, so each id must exist here with a type that
     * matches its cast.
     */
    public static int fragmentMapSetup = R.layout.fragment_map_setup;
    public static int itemL = 2131492920;
    public static int itemM = 2131492921;
    public static int itemN = 2131492922;
    public static int itemO = 2131492923;
    public static int itemP = 2131492924;
    public static int activityMain = R.layout.activity_main;
    public static int fragmentList = R.layout.fragment_list;
    public static int listItem = R.layout.list_item;
    public static int fragmentSearch = R.layout.fragment_search;
    public static int activityBookMap = R.layout.activity_book_map;
    public static int activityWelcome = R.layout.activity_welcome;
    public static int welcomePage = R.layout.welcome_page;
    public static int fragmentFeedback = R.layout.fragment_feedback;
    public static int activitySearch = R.layout.activity_search;
    public static int activityUpdateMap = R.layout.activity_update_map;
}
