/*
 * Channel fields read from one Item element of the XML.
 */
package tv.valnozo.app.android.livetv;

public class ValnoZoTV_TVConfigItem {
	public String name;
	public String url;
	public String thumb;
	public String urlM3U8;
}
