/*
 * Sets up the feed server, brings the launcher activity through create, start and resume, and
 * waits until the first live channel has its tag set before it prints the window's visible texts.
 * Waiting on the list size alone could print before that tag is filled in, and waitFor fails after
 * about ten seconds.
 */
package tv.valnozo.app.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity under Robolectric, against the feed server, until the TV
 * list has loaded, and prints what the screen shows.
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppTestSupport.setUpHost();
		ValnoZoTVActivity activity = Robolectric.buildActivity(ValnoZoTVActivity.class).setup().get();
		AppTestSupport.waitFor(() -> ValnoZoTVApp.tvList.size() > 0 && ValnoZoTVApp.tvList.get(0).tag != null);
		System.out.println("ValnoZoTV on " + ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL + " shows: "
				+ AppTestSupport.texts(activity.getWindow().getDecorView()));
	}
}
