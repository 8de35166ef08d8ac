// Stand-in for jtwitter's OAuthSignpostClient (Twitter OAuth sign-in): no network. Its authorize
// page only links to the callback URL with a verifier, and the tokens derive from that verifier.
package winterwell.jtwitter;

public class OAuthSignpostClient {
	private String mCallbackUrl;
	private String mVerifier;
	private String mAccessToken;
	private String mAccessSecret;
	
	public OAuthSignpostClient(String consumerKey, String consumerSecret, String callbackUrl) {
		mCallbackUrl = callbackUrl;
	}
	
	public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken, String accessSecret) {
		mAccessToken = accessToken;
		mAccessSecret = accessSecret;
	}
	
	public String authorizeUrl() {
		return "data:text/html,<a href='" + mCallbackUrl + "?oauth_verifier=stand-in'>Authorize (stand-in)</a>";
	}
	
	/**
	 * Only stores the verifier; jtwitter's client exchanges it for the access token over the
	 * network here.
	 */
	public void setAuthorizationCode(String verifier) {
		mVerifier = verifier;
	}
	
	/**
	 * Returns {token, secret}.
	 */
	public String[] getAccessToken() {
		if(mVerifier != null) {
			mAccessToken = "token-" + mVerifier;
			mAccessSecret = "secret-" + mVerifier;
		}
		return new String[] {mAccessToken, mAccessSecret};
	}
}
