/*
 * Mutable description of one stream being played, compared by name, thumb and url.
 */
package tv.valnozo.app.android.radio;

public class ValnoZoTV_RadioItem
{
	public boolean isLiveRadio;
	public String name;
	public String thumb;
	public String url;
	public int channelIndex;
	public int radioIndex;
	public int currPosition;
	public int totalDuration;

	/**
	 * This overloads rather than overrides equals(Object). Thumb may be null on both sides, but
	 * name and url must be non-null on both.
	 */
	public boolean equals(ValnoZoTV_RadioItem radioItem)
	{
		return radioItem.name.equals(name) &&
			(radioItem.thumb == thumb || (radioItem.thumb != null && radioItem.thumb.equals(thumb))) &&
			radioItem.url.equals(url);
		}
}
