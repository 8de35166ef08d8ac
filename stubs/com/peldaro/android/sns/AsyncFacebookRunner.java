// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (Facebook sign-in): runs the
// stand-in Facebook's requests and logout on a worker thread; no network.
package com.peldaro.android.sns;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AsyncFacebookRunner {
	private Facebook mFacebook;
	
	/**
	 * Both callbacks come on the worker thread.
	 */
	public interface RequestListener {
		public void onComplete(String response);
		public void onIOException(IOException e);
	}
	
	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}
	
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			
			@Override
			public void run() {
				try {
					listener.onComplete(mFacebook.request(graphPath));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
	
	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			
			@Override
			public void run() {
				Log.i("Facebook", "logout");
				mFacebook.setAccessToken(null);
				listener.onComplete("true");
			}
		}.start();
	}
}
