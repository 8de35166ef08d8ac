/*
 * Plain data holder for one radio channel, filled by parseResponseRadioChannelList, with its
 * tracks later stored in playlist.
 */
package tv.valnozo.app.android.radio;

import java.util.ArrayList;

public class ValnoZoTV_RadioChannelListItem
{
	public int index;
	public Object tag;
	public String name;
	public String thumb;
	public String playlistURL;
	public ArrayList<ValnoZoTV_RadioListItem> playlist;
}
