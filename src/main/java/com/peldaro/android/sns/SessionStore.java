/*
 * Loads the saved Facebook access token from the private mygallery preferences into the given
 * session, then reports whether the session accepts it.
 */
package com.peldaro.android.sns;

import android.content.Context;

/**
 * Reads the Facebook token that SNSManager.saveFBSetting stored.
 */
public class SessionStore {
	/**
	 * Returns whether the restored session is valid.
	 */
	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(context.getSharedPreferences("mygallery", Context.MODE_PRIVATE).getString("fb_accessToken", null));
		return session.isSessionValid();
	}
}
