/*
 * Parsed channel: index is its list position, and tag holds a Bitmap.
 */
package tv.valnozo.app.android.livetv;

public class ValnoZoTV_TVListItem {
	public int index;
	public String name;
	public String url;
	public String thumb;
	public String urlM3U8;
	public Object tag;
}
