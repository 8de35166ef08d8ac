package tv.valnozo.app.android.livetv;

import java.util.HashMap;

/**
 * Channel entries keyed by channel name, as built by ValnoZoTV_TVApi_old.
 */
public class ValnoZoTV_TVConfig extends HashMap<String, ValnoZoTV_TVConfigItem>{

	private static final long serialVersionUID = 1717792744113553007L;
	
	
}
