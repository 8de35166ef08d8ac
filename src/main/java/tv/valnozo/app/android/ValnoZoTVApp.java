/*
 * Holds process-wide state in static fields: the TV, archive and radio data that several screens
 * share, a flag for whether the main activity is in the foreground, and APP, the instance set in
 * onCreate. The lists are created when the class loads and are shared, so a change made by one
 * screen is seen by all. ensureServiceMode starts the notification service on demand.
 */
package tv.valnozo.app.android;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import tv.valnozo.app.android.archive.ValnoZoTV_ArchiveList;
import tv.valnozo.app.android.livetv.ValnoZoTV_TVList;
import tv.valnozo.app.android.radio.ValnoZoTV_LiveRadioChannelListItem;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioChannelListItem;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioItem;

/**
 * The application: holds the lists that the tabs and the play screens share.
 */
public class ValnoZoTVApp extends Application {
	public static ValnoZoTVApp APP;

	public static ValnoZoTV_TVList tvList = new ValnoZoTV_TVList();
	public static ValnoZoTV_ArchiveList archiveList = new ValnoZoTV_ArchiveList();
	public static ArrayList<ValnoZoTV_RadioChannelListItem> radioChannelList = new ArrayList<ValnoZoTV_RadioChannelListItem>();
	public static ArrayList<ValnoZoTV_LiveRadioChannelListItem> liveRadioChannelList = new ArrayList<ValnoZoTV_LiveRadioChannelListItem>();
	public static ValnoZoTV_RadioItem radioItem = new ValnoZoTV_RadioItem();

	// True while the launcher activity is resumed; the tabs retry a failed load only then.
	private static boolean sActivityVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// APP stays null until the application's onCreate has run.
		APP = this;
	}

	public static boolean isActivityVisible() {
		return sActivityVisible;
	}

	/**
	 * Package-private, so only classes in this package, such as the main activity, can set the
	 * flag.
	 */
	static void setActivityVisible(boolean visible) {
		sActivityVisible = visible;
	}

	/**
	 * Starts the service that shows the playing notification, unless it runs already.
	 */
	public void ensureServiceMode() {
		// The service sets its APP in onCreate and clears it in onDestroy, so null here means it
		// is not running. A start sent while it is already starting goes to the same service.
		if (ValnoZoTVService.APP == null) {
			startService(new Intent(this, ValnoZoTVService.class));
		}
	}

	public static AdRequest getAdMobAdRequest() {
		// Builds a new default ad request on every call.
		return new AdRequest.Builder().build();
	}
}
