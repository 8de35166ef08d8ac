/*
 * Callback reporting a chosen channel by its list index.
 */
package tv.valnozo.app.android.livetv;

public interface IChannelSelectedListener {
	public void onChannelSelected(int index);
}
