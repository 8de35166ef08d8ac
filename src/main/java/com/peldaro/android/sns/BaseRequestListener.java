/*
 * Gives every AsyncFacebookRunner request listener one shared reaction to an IOException: an error
 * log entry with the stack trace, and no retry or further callback.
 */
package com.peldaro.android.sns;

import android.util.Log;

import java.io.IOException;

/**
 * Logs request failures; subclasses give onComplete(String).
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onIOException(IOException e) {
		Log.e("Facebook", "Request failed", e);
	}
}
