/*
 * Every feed URL is built from one base when the class loads, so the valnozo.server property must
 * be set before this class is first used.
 */
package tv.valnozo.app.android;

/**
 * Feed URLs of the app's server. The base is a setting: the system property valnozo.server when it
 * is set, else the app's own server.
 */
public class ValnoZoTVConstant {
	// Radio track images are relative to this base, so it ends in "/".
	public static final String KHMER_LIVE_TV_SERVER_URL = System.getProperty("valnozo.server", "http://www.valnozo.tv/");

	public static final String KHMER_LIVE_TV_LIVE_TV_URL = KHMER_LIVE_TV_SERVER_URL + "livetv.xml";
	// Archive and event pages take the page number through String.format.
	public static final String KHMER_LIVE_TV_ARCHIVE_URL = KHMER_LIVE_TV_SERVER_URL + "archive_%d.xml";
	public static final String KHMER_LIVE_TV_EVENT_URL = KHMER_LIVE_TV_SERVER_URL + "event_%d.xml";
	public static final String KHMER_RADIO_URL = KHMER_LIVE_TV_SERVER_URL + "radio.xml";
	public static final String KHMER_LIVE_RADIO_URL = KHMER_LIVE_TV_SERVER_URL + "liveradio.xml";
}
