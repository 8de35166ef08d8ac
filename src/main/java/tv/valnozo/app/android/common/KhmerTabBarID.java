/*
 * Identifiers for the tab bar entries; TAB_NONE has no button.
 */
package tv.valnozo.app.android.common;

public enum KhmerTabBarID {
	TAB_NONE,
	TAB_WWW,
	TAB_TV,
	TAB_ARCHIVE,
	TAB_RADIO,
	TAB_EVENT,
	TAB_NEXT,
	TAB_PREV,
	TAB_SEARCH,
	TAB_SETTING,
}
