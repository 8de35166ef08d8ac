/*
 * Callback through which the tab bar reports the selected tab.
 */
package tv.valnozo.app.android.common;

public interface KhmerTabBarSelectedListener {
	public void onTabItemSelected(KhmerTabBarID id);
}
