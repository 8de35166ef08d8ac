package tv.valnozo.app.android.archive;

/**
 * One archive entry parsed from an "Item" element. Once merged, index is its position in
 * ValnoZoTVApp.archiveList.
 */
public class ValnoZoTV_ArchiveListItem {

	// date part of the item name
	public String date;

	// short description
	public String description;

	// video length in seconds
	public String videoLength;

	// Thumb URL for preview
	public String thumb;

	// Play url for archive
	public String url;

	// Play url m3u8 for archive
	public String urlM3U8;

	// archive index
	public int index;

	// loaded preview bitmap
	public Object tag;
}
