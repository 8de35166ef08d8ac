// Stand-in for the old Facebook Android SDK's Util (Facebook sign-in): parses Graph answers.
package com.peldaro.android.sns;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/**
	 * An answer holding "error" throws FacebookError with the error's message.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare true or false answer throws JSONException here, whereas the SDK handles both.
		JSONObject json = new JSONObject(response);
		if(json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
