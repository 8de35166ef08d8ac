/*
 * Typed list holding the items parsed from one archive page.
 */
package tv.valnozo.app.android.archive;

import java.util.ArrayList;

public class ValnoZoTV_ArchiveList extends ArrayList<ValnoZoTV_ArchiveListItem> {

	private static final long serialVersionUID = 1717792744113553007L;
}
