/*
 * Drives the Twitter OAuth login for an activity. onCreate fetches the authorize URL on a worker
 * thread, showDialog opens it in a WebView dialog, and TwitterWebViewClient catches the redirect.
 * mWebListener then trades the verifier for credentials, stores them in SNSManager and reports
 * through AuthListener. The OAuthSignpostClient made in onCreate is the state all later steps
 * share, so they must run on that one instance in this order.
 */
package com.peldaro.android.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import winterwell.jtwitter.OAuthSignpostClient;

/**
 * Runs the Twitter login. A dialog shows the authorize page, and its redirect to CALLBACK_URL
 * carries the oauth_verifier, which is traded for the access token and secret. onCreate must run
 * on the UI thread; both network steps run on a worker thread inside the waiting dialog.
 */
public class TwitterDetail {
	public static final String CALLBACK_URL = "peldaro-sns://twitter-callback";
	
	Activity mActivity;
	AuthListener mAuthListener;
	AsyncListener mAsyncListener;
	
	OAuthSignpostClient mClient;
	Dialog mDialog;
	
	public interface AuthListener {
		public void authFinished();
	}
	
	public TwitterDetail(Activity activity, AuthListener authListener, AsyncListener asyncListener) {
		mActivity = activity;
		mAuthListener = authListener;
		mAsyncListener = asyncListener;
	}
	
	public void onCreate() {
		// A new client is made on each onCreate, so calling onCreate again replaces the client
		// that the later verifier exchange will use.
		mClient = new OAuthSignpostClient(TwitterInfo.CONSUMER_KEY, TwitterInfo.CONSUMER_SECRET, CALLBACK_URL);
		mAsyncListener.showWaitingDlg();
		// authorizeUrl does network I/O, so it runs off the UI thread, while the dialog has to be
		// built back on the UI thread.
		new Thread() {
			
			@Override
			public void run() {
				try {
					final String url = mClient.authorizeUrl();
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showDialog(url);
						}
					});
				} catch (Exception e) {
					postError(e);
				}
				// Runs after success and failure alike, so the waiting dialog is always hidden.
				mAsyncListener.hideWaitingDlg();
			}
		}.start();
	}
	
	void showDialog(String url) {
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		webView.loadUrl(url);
		
		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(webView);
		// A cancel by the back key only dismisses the dialog, and no AuthListener call follows.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				mWebListener.onCancel();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Exceptions from both worker threads end up here; they are shown as a toast on the UI thread,
	 * and the dialog is closed if one is open.
	 */
	void postError(final Exception e) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWebListener.onError(e.toString());
			}
		});
	}
	
	/**
	 * Reports the callback URL's verifier, a denial (no verifier) as a cancel, and load failures.
	 */
	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every other URL, including the authorize page's own links, loads normally inside the
			// WebView.
			if(!url.startsWith(CALLBACK_URL))
				return false;
			
			// A denied login still redirects to the callback but without oauth_verifier; for
			// example, CALLBACK_URL?denied=x gives null here and counts as a cancel.
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			if(verifier == null)
				mWebListener.onCancel();
			else
				mWebListener.onComplete(verifier);
			// Returning true for the callback keeps the WebView from trying to load the custom
			// scheme itself.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed page load ends in a toast and a closed dialog, going through onDialogError
			// and then onError.
			mWebListener.onDialogError(new DialogError(description));
		}
	}
	
	/**
	 * Called on the UI thread. onComplete gets the verifier and stores the session that it buys.
	 */
	private final WebListener mWebListener = new WebListener() {
		public void onComplete(final String response) {
			// The dialog closes before the exchange starts, so a later failure only shows a toast.
			mDialog.dismiss();
			mAsyncListener.showWaitingDlg();
			new Thread() {
				
				@Override
				public void run() {
					try {
						// The verifier must be set before getAccessToken, which trades it,
						// together with this client's request token, for the credentials.
						mClient.setAuthorizationCode(response);
						// token[0] is the access token and token[1] is its secret, as they are
						// stored below.
						String[] token = mClient.getAccessToken();
						
						SNSManager.MANAGER.twInfo.accessToken = token[0];
						SNSManager.MANAGER.twInfo.accessSecret = token[1];
						// useState marks Twitter as logged in, and saveTwSetting persists all
						// these fields, so a later SNSManager.init restores them.
						SNSManager.MANAGER.twInfo.useState = true;
						SNSManager.MANAGER.saveTwSetting();
						
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// authFinished runs on the UI thread, and only after the settings
								// have been saved.
								mAuthListener.authFinished();
							}
						});
					} catch (Exception e) {
						postError(e);
					}
					mAsyncListener.hideWaitingDlg();
				}
			}.start();
		}
		
		public void onError(String e) {
			Toast.makeText(mActivity, "Can't connect to Twitter: " + e, Toast.LENGTH_SHORT).show();
			// Every error also closes the dialog.
			onCancel();
		}
		
		public void onDialogError(DialogError dialogError) {
			onError(dialogError.getMessage());
		}
		
		public void onCancel() {
			// mDialog is still null when the failure came before showDialog ran, for example when
			// authorizeUrl threw.
			if(mDialog != null)
				mDialog.dismiss();
		}
	};
}
