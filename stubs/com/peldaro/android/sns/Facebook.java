// Stand-in for the old Facebook Android SDK's Facebook session (Facebook sign-in): no network.
// authorize signs a fixed user in and request answers "me" and feed posts, logging what it is sent.
package com.peldaro.android.sns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

public class Facebook {
	private static final String TAG = "Facebook";
	private static final String USER_ID = "100001";
	
	private String mAccessToken;
	
	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
	
	/**
	 * The app ID is ignored here, unlike the SDK, which throws when it is null.
	 */
	public Facebook(String appId) {
		
	}
	
	public void setAccessToken(String token) {
		mAccessToken = token;
	}
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	public boolean isSessionValid() {
		// Only the token is checked; the SDK's check also tests the token's expiry.
		return mAccessToken != null && mAccessToken.length() > 0;
	}
	
	/**
	 * Signs in on a later turn of the main thread, never inside this call.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		// The activity is ignored and no dialog opens, so onComplete always follows and never
		// onCancel or an error.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				mAccessToken = "stand-in-token-" + USER_ID;
				Log.i(TAG, "authorize " + Arrays.toString(permissions));
				
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				listener.onComplete(values);
			}
		});
	}
	
	public String request(String graphPath) throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}
	
	public String request(String graphPath, Bundle parameters, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException {
		Log.i(TAG, httpMethod + " " + graphPath + " " + parameters);
		if(!isSessionValid())
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"No access token\"}}";
		if(graphPath.equals("me"))
			return "{\"id\":\"" + USER_ID + "\",\"name\":\"Stand-in User\"}";
		if(graphPath.endsWith("/feed") && "POST".equals(httpMethod))
			return "{\"id\":\"" + USER_ID + "_" + System.currentTimeMillis() + "\"}";
		return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request\"}}";
	}
}
