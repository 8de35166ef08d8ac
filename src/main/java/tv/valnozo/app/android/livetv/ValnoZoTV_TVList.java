/*
 * Ordered list of channel items parsed from the channel XML.
 */
package tv.valnozo.app.android.livetv;

import java.util.ArrayList;

public class ValnoZoTV_TVList extends ArrayList<ValnoZoTV_TVListItem>{
	
	private static final long serialVersionUID = 18466485598053007L;
}
