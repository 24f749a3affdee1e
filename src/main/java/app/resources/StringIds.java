/*
 * Holds int values as public static non-final fields of two kinds: blocks of integer literals
 * written in source, and fields copied from R.string when the class is initialised. The R-backed
 * ones are turned into text with getString, or passed to APIs that take a resource id, as
 * MapSetupFragment and InfoFragment do for the dialog, toasts, the preference key and font names.
 * Because none are final, they cannot be switch labels, and an assignment anywhere changes the
 * value for every reader.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class StringIds {

    /**
     * Twenty integer literals ending with stringT, apart from updates_disabled; they stay as
     * written and do not follow R when it is regenerated.
     */
    public static int stringA = 2131820651;
    public static int stringB = 2131820652;
    public static int stringC = 2131820653;
    public static int stringD = 2131820654;
    public static int stringE = 2131820655;
    public static int stringF = 2131820656;
    public static int stringG = 2131820657;
    public static int stringH = 2131820658;
    public static int stringI = 2131820659;
    public static int stringJ = 2131820660;
    public static int stringK = 2131820661;
    public static int stringL = 2131820662;
    public static int stringM = 2131820663;
    public static int stringN = 2131820665;
    public static int stringO = 2131820666;
    public static int stringP = 2131820667;
    public static int stringQ = 2131820668;
    public static int stringR = 2131820671;
    public static int stringS = 2131820672;
    public static int stringT = 2131820673;
    /**
     * Shown as a short toast after the user confirms disabling updates in MapSetupFragment, just
     * before the host activity finishes.
     */
    public static int updates_disabled = R.string.updates_disabled;
    public static int stringV = 2131820678;
    public static int stringW = 2131820679;
    public static int stringX = 2131820718;
    public static int stringY = 2131820719;
    public static int stringZ = 2131820720;


    /**
     * Integer literals again; their values stay as written here, independent of the generated R
     * class.
     */
    public static int stringA0 = 2131820753;
    public static int stringB0 = 2131820754;
    public static int stringC0 = 2131820755;
    public static int stringD0 = 2131820756;
    public static int stringE0 = 2131820757;
    public static int stringF0 = 2131820758;
    public static int stringG0 = 2131820759;
    public static int stringH0 = 2131820761;
    public static int stringI0 = 2131820762;
    public static int stringJ0 = 2131820766;
    public static int stringK0 = 2131820767;
    public static int stringL0 = 2131820769;
    public static int stringM0 = 2131820838;
    /**
     * MapSetupFragment resolves this with getString and removes that key from the private bookmark
     * preferences, so the removal only takes effect if this text matches the key the value was
     * stored under.
     */
    public static int update_key_pref = R.string.update_key_pref;
    public static int stringO0 = 2131820840;
    public static int stringP0 = 2131820841;
    public static int stringQ0 = 2131820842;
    public static int stringR0 = 2131820843;
    public static int stringS0 = 2131820851;
    public static int stringT0 = 2131820852;
    public static int stringU0 = 2131820853;
    public static int stringV0 = 2131820854;
    public static int stringW0 = 2131820855;
    /**
     * Title of the confirmation dialog opened from menu item disable_updates.
     */
    public static int disable_updates_title = R.string.disable_updates_title;
    public static int stringY0 = 2131820857;
    public static int stringZ0 = 2131820858;


    /**
     * Another literal block; disable_updates_cancel, disable_updates_confirm, icon_font and
     * plain_font sit among the literals but come from R.string.
     */
    public static  int stringLowerA = 2131820575;
    public static  int stringLowerB = 2131820580;
    public static  int stringLowerC = 2131820587;
    public static  int stringLowerD = 2131820588;
    public static  int stringLowerE = 2131820589;
    public static  int stringLowerF = 2131820597;
    /**
     * Label of the dialog's negative button; its listener is null, so tapping it only dismisses
     * the dialog.
     */
    public static  int disable_updates_cancel = R.string.disable_updates_cancel;
    /**
     * Label of the positive button; tapping it runs the handler that removes the update key, sends
     * a report and finishes the activity.
     */
    public static  int disable_updates_confirm = R.string.disable_updates_confirm;
    public static  int stringLowerI = 2131820601;
    public static  int stringLowerJ = 2131820603;
    public static  int stringLowerK = 2131820604;
    public static  int stringLowerL = 2131820605;
    public static  int stringLowerM = 2131820606;
    public static  int stringLowerN = 2131820607;
    /**
     * Resolved to text and passed to FontLoader.load; the resulting typeface goes to
     * MapSetupFragment's buttons and instruction views and to InfoFragment's info_text, so
     * changing this string changes the font all of them get.
     */
    public static  int icon_font = R.string.icon_font;
    /**
     * Loaded the same way as icon_font, but MapSetupFragment applies it only to scan_button_text
     * and update_instructions_text.
     */
    public static  int plain_font = R.string.plain_font;
    public static  int stringLowerQ = 2131820614;
    public static  int stringLowerR = 2131820615;
    public static  int stringLowerS = 2131820628;
    public static  int stringLowerT = 2131820629;
    public static  int stringLowerU = 2131820645;
    public static  int stringLowerV = 2131820646;
    public static  int stringLowerW = 2131820647;
    public static  int stringLowerX = 2131820648;
    public static  int stringLowerY = 2131820649;
    public static  int stringLowerZ = 2131820650;

    /**
     * Integer literals, with disable_updates_message and scan_no_code copied from R.string among
     * them.
     */
    public static  int stringLowerA0 = 2131820723;
    public static  int stringLowerB0 = 2131820724;
    public static  int stringLowerC0 = 2131820725;
    public static  int stringLowerD0 = 2131820726;
    /**
     * Body text of the dialog opened from menu item disable_updates; it is set together with the
     * title and both button labels.
     */
    public static  int disable_updates_message = R.string.disable_updates_message;
    public static  int stringLowerF0 = 2131820728;
    public static  int stringLowerG0 = 2131820729;
    public static  int stringLowerH0 = 2131820733;
    public static  int stringLowerI0 = 2131820734;
    public static  int stringLowerJ0 = 2131820735;
    /**
     * Shown as a long toast when the scanner returns RESULT_OK but with no code_data extra; in
     * that case UpdateMapActivity is not started.
     */
    public static  int scan_no_code = R.string.scan_no_code;
    public static  int stringLowerL0 = 2131820737;
    public static  int stringLowerM0 = 2131820738;
    public static  int stringLowerN0 = 2131820739;
    public static  int stringLowerO0 = 2131820740;
    public static  int stringLowerP0 = 2131820741;
    public static  int stringLowerQ0 = 2131820742;
    public static  int stringLowerR0 = 2131820743;
    public static  int stringLowerS0 = 2131820744;
    public static  int stringLowerT0 = 2131820745;
    public static  int stringLowerU0 = 2131820746;
    public static  int stringLowerV0 = 2131820747;
    public static  int stringLowerW0 = 2131820748;
    public static  int stringLowerX0 = 2131820750;
    public static  int stringLowerY0 = 2131820751;
    public static  int stringLowerZ0 = 2131820752;

    /**
     * Last block of integer literals; every field after it comes from R.string.
     */
    public static  int stringLowerA1 = 2131820859;
    public static  int stringLowerB1 = 2131820862;
    public static  int stringLowerC1 = 2131820863;
    public static  int stringLowerD1 = 2131820864;
    public static  int stringLowerE1 = 2131820865;
    public static  int stringLowerF1 = 2131820866;
    public static  int stringLowerG1 = 2131820869;
    public static  int stringLowerH1 = 2131820872;

    /**
     * From here on, each field copies an R.string value when the class is first loaded; the
     * fragments in this package read none of them.
     */
    public static int welcomeDoneKey = R.string.welcomeDoneKey;
    public static int lastUpdateCheckKey = R.string.lastUpdateCheckKey;
    public static int installationIdKey = R.string.installationIdKey;
    public static int foundCountKey = R.string.foundCountKey;
    public static int pref_camera_permission_denials = R.string.pref_camera_permission_denials;
    public static int destinationResultKey = R.string.destinationResultKey;
    /**
     * primaryFont, detailsFont, mapFont, label_font and scan_log_font hold resource ids, not font
     * names; getString is needed to get their text, as is done with icon_font.
     */
    public static int primaryFont = R.string.primaryFont;
    public static int detailsFont = R.string.detailsFont;
    public static int mapFont = R.string.mapFont;
    public static int label_font = R.string.label_font;
    public static int scan_log_font = R.string.scan_log_font;
    public static int drawerOpen = R.string.drawerOpen;
    public static int drawerClose = R.string.drawerClose;
    public static int bookshelfTitle = R.string.bookshelfTitle;
    public static int booklistTitle = R.string.booklistTitle;
    public static int helpTitle = R.string.helpTitle;
    public static int helpText = R.string.helpText;
    public static int aboutTitle = R.string.aboutTitle;
    public static int aboutText = R.string.aboutText;
    public static int libraryTitle = R.string.libraryTitle;
    public static int libraryText = R.string.libraryText;
    public static int linkErrorMessage = R.string.linkErrorMessage;
    public static int updateTitle = R.string.updateTitle;
    public static int updateMessage = R.string.updateMessage;
    public static int updateLater = R.string.updateLater;
    public static int updateNow = R.string.updateNow;
    public static int marketMissing = R.string.marketMissing;
    public static int emptyActiveList = R.string.emptyActiveList;
    public static int emptyArchivedList = R.string.emptyArchivedList;
    public static int itemsDeleted = R.string.itemsDeleted;
    public static int itemsStatusUpdated = R.string.itemsStatusUpdated;
    public static int statusFound = R.string.statusFound;
    public static int statusFoundToday = R.string.statusFoundToday;
    public static int statusFoundYesterday = R.string.statusFoundYesterday;
    public static int statusNotFound = R.string.statusNotFound;
    public static int pageLoadError = R.string.pageLoadError;
    public static int sslError = R.string.sslError;
    /**
     * Each error_ field is an id, not message text, so it must go through getString or an API that
     * takes a resource id, as Toast.makeText does in MapSetupFragment.
     */
    public static int error_scanner_unavailable = R.string.error_scanner_unavailable;
    public static int error_no_camera = R.string.error_no_camera;
    public static int error_unknown_scan_mode = R.string.error_unknown_scan_mode;
    public static int error_missing_destination = R.string.error_missing_destination;
    public static int update_key_title = R.string.update_key_title;
    public static int update_key_message = R.string.update_key_message;
    /**
     * button_cancel and button_confirm are separate from disable_updates_cancel and
     * disable_updates_confirm, which the disable-updates dialog uses.
     */
    public static int button_cancel = R.string.button_cancel;
    public static int button_confirm = R.string.button_confirm;
    public static int update_key_saved = R.string.update_key_saved;
    public static int scan_hint_citation_search = R.string.scan_hint_citation_search;
    public static int scan_hint_add_to_map = R.string.scan_hint_add_to_map;
    public static int scan_hint_update = R.string.scan_hint_update;
    public static int scan_hint_default = R.string.scan_hint_default;
    public static int title_update = R.string.title_update;
    public static int invalidRequestError = R.string.invalidRequestError;
    public static int invalidModeError = R.string.invalidModeError;
    public static int itemLoadError = R.string.itemLoadError;
    public static int noItemPositionsError = R.string.noItemPositionsError;
    public static int mapLoadError = R.string.mapLoadError;
    public static int routeError = R.string.routeError;
    public static int mapOverviewMessage = R.string.mapOverviewMessage;
    public static int mapTitle = R.string.mapTitle;
    public static int itemFoundMessage = R.string.itemFoundMessage;
    public static int itemFoundDetails = R.string.itemFoundDetails;
    public static int levelHigher = R.string.levelHigher;
    public static int levelLower = R.string.levelLower;
    public static int changeLevelMessage = R.string.changeLevelMessage;
    public static int feedbackDialogTitle = R.string.feedbackDialogTitle;
    public static int feedbackThanks = R.string.feedbackThanks;
    public static int feedbackTitle = R.string.feedbackTitle;
    public static int feedbackEmpty = R.string.feedbackEmpty;
    public static int feedbackSent = R.string.feedbackSent;
    public static int bookcaseTap = R.string.bookcaseTap;
    public static int bookcaseStart = R.string.bookcaseStart;
    public static int bookcaseNone = R.string.bookcaseNone;
    public static int bookcaseLoadError = R.string.bookcaseLoadError;
    public static int bookcaseSaved = R.string.bookcaseSaved;
    public static int bookcaseSaveError = R.string.bookcaseSaveError;
}
