// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (Facebook sign-in): runs the
// stand-in Facebook's requests and logout on a worker thread; no network. As with a request over
// the network, no answer comes inside the call: the worker starts on a later turn of the main
// thread, after the caller has registered its session listeners.
package com.peldaro.android.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
	
	private static void startLater(final Thread worker) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				worker.start();
			}
		});
	}
	
	public void request(final String graphPath, final RequestListener listener) {
		startLater(new Thread() {
			
			@Override
			public void run() {
				try {
					listener.onComplete(mFacebook.request(graphPath));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		});
	}
	
	/**
	 * The context is ignored and only the access token is cleared. The SDK's logout also clears
	 * the session's cookies and expires the session on the server.
	 */
	public void logout(Context context, final RequestListener listener) {
		startLater(new Thread() {
			
			@Override
			public void run() {
				Log.i("Facebook", "logout");
				mFacebook.setAccessToken(null);
				listener.onComplete("true");
			}
		});
	}
}
