// Stand-in for jtwitter's Twitter client (Twitter sign-in service): setStatus only logs the status,
// and refuses a client without an access token, as the service would.
package winterwell.jtwitter;

import android.util.Log;

public class Twitter {
	private OAuthSignpostClient mClient;
	
	public Twitter(String name, OAuthSignpostClient client) {
		mClient = client;
	}
	
	/**
	 * Returns nothing, whereas jtwitter's setStatus returns the posted Status.
	 */
	public void setStatus(String statusText) {
		String token = mClient.getAccessToken()[0];
		if(token == null || token.length() == 0)
			throw new IllegalStateException("401 Unauthorized: no access token");
		Log.i("Twitter", "setStatus " + statusText);
	}
}
