/*
 * Holds int values as public static non-final fields: integer literals in several blocks, and
 * fields copied from R.id. Fragments compare the R-backed ones with View.getId() and
 * MenuItem.getItemId() and pass them to findViewById, so each must name an id that is present in
 * the layout or menu being searched. Because the fields are not final, they cannot be switch case
 * labels, which is why MapSetupFragment uses if chains.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class ViewIds {

    /**
     * Integer literals; they are fixed in source and are not updated when R is regenerated.
     */
    public static int viewA = 2131296432;
    public static int viewB = 2131296438;
    /**
     * MapSetupFragment looks this up in fragment_map_setup and casts it to TextView before setting
     * the icon font, so it must exist there.
     */
    public static int scan_instructions = R.id.scan_instructions;
    /**
     * Gets the plain font in MapSetupFragment; like scan_button_text, it is cast to TextView and
     * must exist in fragment_map_setup.
     */
    public static int update_instructions_text = R.id.update_instructions_text;
    /**
     * floor_1_button to floor_4_button become floors 1 to 4 in MapSetupFragment.onClick, so each
     * must stay distinct from scan_button.
     */
    public static int floor_1_button = R.id.floor_1_button;
    /**
     * If two floor fields ever held the same id, the earlier branch in onClick would win; for
     * example, a floor_3_button equal to floor_2_button would always give floor 2.
     */
    public static int floor_2_button = R.id.floor_2_button;
    public static int floor_3_button = R.id.floor_3_button;
    public static int floor_4_button = R.id.floor_4_button;
    /**
     * Checked first in MapSetupFragment.onClick: a tap on this id opens BarcodeScannerActivity,
     * and any other id is treated as a floor button.
     */
    public static int scan_button = R.id.scan_button;
    /**
     * Gets the icon font in MapSetupFragment, unlike update_instructions_text, which gets the
     * plain font.
     */
    public static int update_instructions = R.id.update_instructions;
    /**
     * Cast to TextView and given the plain font, while scan_button itself keeps the icon font.
     */
    public static int scan_button_text = R.id.scan_button_text;
    public static int viewL = 2131296459;
    public static int viewM = 2131296460;
    public static int viewN = 2131296461;
    public static int viewO = 2131296494;
    public static int viewP = 2131296495;
    public static int viewQ = 2131296497;
    public static int viewR = 2131296498;
    public static int viewS = 2131296508;
    public static int viewT = 2131296509;
    public static int viewU = 2131296510;
    public static int viewV = 2131296511;
    public static int viewW = 2131296512;
    public static int viewX = 2131296513;
    public static int viewY = 2131296526;
    public static int viewZ = 2131296529;

    /**
     * Another block of literals, with info_text copied from R.id among them.
     */
    public static int viewA0 = 2131296697;
    public static int viewB0 = 2131296698;
    public static int viewC0 = 2131296699;
    public static int viewD0 = 2131296700;
    public static int viewE0 = 2131296701;
    public static int viewF0 = 2131296703;
    /**
     * InfoFragment casts this view to TextView without a null check, so layout fragment_info must
     * contain it.
     */
    public static int info_text = R.id.info_text;
    public static int viewH0 = 2131296777;
    public static int viewI0 = 2131296778;
    public static int viewJ0 = 2131296794;
    public static int viewK0 = 2131296803;
    public static int viewL0 = 2131296804;
    public static int viewM0 = 2131296805;
    public static int viewN0 = 2131296806;
    public static int viewO0 = 2131296808;

    /**
     * More literal blocks; disable_updates here and update_floor_buttons in the next block are the
     * only R-backed fields among them.
     */
    public static int viewLowerA = 2131296311;
    public static int viewLowerB = 2131296312;
    public static int viewLowerC = 2131296315;
    /**
     * This is compared with MenuItem.getItemId(), so it must be the id of an item in menu map_setup.
     */
    public static int disable_updates = R.id.disable_updates;
    public static int viewLowerE = 2131296318;
    public static int viewLowerF = 2131296325;
    public static int viewLowerG = 2131296326;
    public static int viewLowerH = 2131296327;
    public static int viewLowerI = 2131296328;
    public static int viewLowerJ = 2131296329;
    public static int viewLowerK = 2131296354;
    public static int viewLowerL = 2131296355;
    public static int viewLowerM = 2131296356;
    public static int viewLowerN = 2131296357;
    public static int viewLowerO = 2131296358;
    public static int viewLowerP = 2131296359;
    public static int viewLowerQ = 2131296360;
    public static int viewLowerR = 2131296362;
    public static int viewLowerS = 2131296363;
    public static int viewLowerT = 2131296366;
    public static int viewLowerU = 2131296367;
    public static int viewLowerV = 2131296370;
    public static int viewLowerW = 2131296371;
    public static int viewLowerX = 2131296394;
    public static int viewLowerY = 2131296402;
    public static int viewLowerZ = 2131296425;

    public static int viewLowerA0 = 2131296531;
    public static int viewLowerB0 = 2131296532;
    public static int viewLowerC0 = 2131296591;
    public static int viewLowerD0 = 2131296598;
    public static int viewLowerE0 = 2131296599;
    public static int viewLowerF0 = 2131296600;
    public static int viewLowerG0 = 2131296602;
    public static int viewLowerH0 = 2131296603;
    public static int viewLowerI0 = 2131296604;
    public static int viewLowerJ0 = 2131296605;
    public static int viewLowerK0 = 2131296606;
    public static int viewLowerL0 = 2131296607;
    public static int viewLowerM0 = 2131296608;
    public static int viewLowerN0 = 2131296609;
    public static int viewLowerO0 = 2131296610;
    public static int viewLowerP0 = 2131296611;
    public static int viewLowerQ0 = 2131296612;
    public static int viewLowerR0 = 2131296613;
    public static int viewLowerS0 = 2131296614;
    public static int viewLowerT0 = 2131296615;
    public static int viewLowerU0 = 2131296642;
    public static int viewLowerV0 = 2131296665;
    /**
     * MapSetupFragment casts this view to UpperCaseTextView, so in layout fragment_map_setup it
     * must be that type or the cast throws.
     */
    public static int update_floor_buttons = R.id.update_floor_buttons;
    public static int viewLowerX0 = 2131296680;
    public static int viewLowerY0 = 2131296681;
    public static int viewLowerZ0 = 2131296682;

    /**
     * From here on, each field copies an R.id value at class initialisation; the fragments in this
     * package read none of them.
     */
    public static int drawerLayout = R.id.drawerLayout;
    public static int toolbar = R.id.toolbar;
    public static int contentFrame = R.id.contentFrame;
    public static int navigationView = R.id.navigationView;
    public static int navBookshelf = R.id.navBookshelf;
    public static int navBooklist = R.id.navBooklist;
    public static int navScan = R.id.navScan;
    public static int navHelp = R.id.navHelp;
    public static int navAbout = R.id.navAbout;
    public static int navLibrary = R.id.navLibrary;
    public static int navFeedback = R.id.navFeedback;
    public static int navOptionalGroup = R.id.navOptionalGroup;
    public static int navMapSetup = R.id.navMapSetup;
    public static int emptyListText = R.id.emptyListText;
    public static int addButton = R.id.addButton;
    public static int itemCard = R.id.itemCard;
    public static int itemImage = R.id.itemImage;
    public static int itemTitle = R.id.itemTitle;
    public static int itemSubtitle = R.id.itemSubtitle;
    public static int itemDetails = R.id.itemDetails;
    public static int itemStatus = R.id.itemStatus;
    public static int actionDelete = R.id.actionDelete;
    public static int actionUpdateStatus = R.id.actionUpdateStatus;
    public static int webView = R.id.webView;
    public static int progressBar = R.id.progressBar;
    public static int loadingView = R.id.loadingView;
    public static int noResultsView = R.id.noResultsView;
    public static int messageText = R.id.messageText;
    public static int camera_preview = R.id.camera_preview;
    public static int scan_help_text = R.id.scan_help_text;
    public static int permission_rationale_panel = R.id.permission_rationale_panel;
    public static int permission_denied_panel = R.id.permission_denied_panel;
    public static int permission_request_button = R.id.permission_request_button;
    public static int permission_settings_button = R.id.permission_settings_button;
    public static int mapView = R.id.mapView;
    public static int mapProgress = R.id.mapProgress;
    public static int mapInfo = R.id.mapInfo;
    public static int mapMessage = R.id.mapMessage;
    public static int mapActionButton = R.id.mapActionButton;
    public static int mapDetailsPanel = R.id.mapDetailsPanel;
    public static int mapDetailsText = R.id.mapDetailsText;
    public static int closePanel = R.id.closePanel;
    public static int closeButton = R.id.closeButton;
    public static int zoomButtonText = R.id.zoomButtonText;
    public static int findButtonText = R.id.findButtonText;
    public static int menuDone = R.id.menuDone;
    public static int welcomeContainer = R.id.welcomeContainer;
    public static int welcomeButton = R.id.welcomeButton;
    public static int feedbackText = R.id.feedbackText;
    public static int feedbackSend = R.id.feedbackSend;
    public static int searchContainer = R.id.searchContainer;
    public static int menuSearch = R.id.menuSearch;
    public static int bookcaseInfo = R.id.bookcaseInfo;
    public static int menuSetStart = R.id.menuSetStart;
    public static int menuClear = R.id.menuClear;
}
