/*
 * Holds seventeen integer literals followed by three values copied from R.color entries, all as
 * public static non-final fields. Because they are not compile-time constants, they cannot serve
 * as switch case labels, so code comparing against them must use if and else chains.
 */
package app.resources;

import ac.robinson.bookmark.R;

public abstract class DimenIds {
    public static int dimenA = 2131099681;
    public static int dimenB = 2131099683;
    public static int dimenC = 2131099684;
    public static int dimenD = 2131099747;
    public static int dimenE = 2131099748;
    public static int dimenF = 2131099750;
    public static int dimenG = 2131100184;
    public static int dimenH = 2131100185;
    public static int dimenI = 2131100186;
    public static int dimenJ = 2131100187;
    public static int dimenK = 2131100188;
    public static int dimenL = 2131100189;
    public static int dimenM = 2131100190;
    public static int dimenN = 2131100191;
    public static int dimenO = 2131100192;
    public static int dimenP = 2131100193;
    public static int dimenQ = 2131100194;
    public static int statusBarActionMode = R.color.statusBarActionMode;
    public static int statusBarDefault = R.color.statusBarDefault;
    public static int cardSelected = R.color.cardSelected;
}
