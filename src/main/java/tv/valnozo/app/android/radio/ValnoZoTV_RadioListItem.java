/*
 * Plain data holder for one playlist track, filled by parseResponseRadioList.
 */
package tv.valnozo.app.android.radio;

public class ValnoZoTV_RadioListItem
{
	public int index;
	public Object tag;
	public String title;
	public String date;
	public String location;
	public String annotation;
	public String image;
}
