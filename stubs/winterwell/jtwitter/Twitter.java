// Stand-in for jtwitter's Twitter client (Twitter sign-in service): setStatus only logs the status.
package winterwell.jtwitter;

import android.util.Log;

public class Twitter {
	public Twitter(String name, OAuthSignpostClient client) {
		
	}
	
	public void setStatus(String statusText) {
		Log.i("Twitter", "setStatus " + statusText);
	}
}
