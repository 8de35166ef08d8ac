/*
 * Mutable record for one live radio channel, filled by the list loader.
 */
package tv.valnozo.app.android.radio;

public class ValnoZoTV_LiveRadioChannelListItem {
	public int index;
	public String name;
	public String thumb;
	public String url;
	public Object tag;		// user defined object
}
