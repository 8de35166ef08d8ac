/*
 * Demonstrates the sharing library: two buttons post a fixed text to Facebook or Twitter through
 * SNSManager.MANAGER. The activity itself serves as the waiting-spinner AsyncListener and as the
 * TwitterDetail.AuthListener. SNSManager.init runs in onCreate, so saved sessions are loaded
 * before any button is pressed.
 */
package com.peldaro.android.sns.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldaro.android.sns.AsyncListener;
import com.peldaro.android.sns.SNSManager;
import com.peldaro.android.sns.TwitterDetail;

/**
 * Example caller of the sharing library. Without a stored session a share only logs in, so the
 * user shares again afterwards. Shares run on a worker thread because a post with a session is
 * sent on the calling thread.
 */
public class ShareExampleActivity extends Activity implements AsyncListener, TwitterDetail.AuthListener {
	ProgressDialog mWaitingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SNSManager.init(this);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button facebook = new Button(this);
		facebook.setText("Share on Facebook");
		facebook.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A null imgPath sends the post without a picture.
				shareOnFacebook("ValnoZo TV", "Watching ValnoZo TV", null);
			}
		});
		layout.addView(facebook);
		Button twitter = new Button(this);
		twitter.setText("Share on Twitter");
		twitter.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				shareOnTwitter("Watching ValnoZo TV");
			}
		});
		layout.addView(twitter);
		setContentView(layout);
	}
	
	/**
	 * Each tap starts its own thread, so two quick taps send two posts in parallel.
	 */
	public void shareOnFacebook(final String title, final String message, final String imgPath) {
		new Thread() {
			
			@Override
			public void run() {
				SNSManager.MANAGER.postArticleToFacebook(ShareExampleActivity.this, title, message, imgPath, ShareExampleActivity.this);
			}
		}.start();
	}
	
	public void shareOnTwitter(final String message) {
		new Thread() {
			
			@Override
			public void run() {
				// The activity fills every listener argument as well as the context.
				SNSManager.MANAGER.postArticleToTwitter(ShareExampleActivity.this, message, ShareExampleActivity.this, ShareExampleActivity.this);
			}
		}.start();
	}
	
	/**
	 * Called after a login or a Facebook logout, possibly on a worker thread.
	 */
	public void authFinished() {
		Log.i("ShareExample", "authFinished");
	}
	
	/**
	 * Callers are worker threads, so both methods post to the UI thread. The null check makes a
	 * second show a no-op while a dialog is up: show, show, hide leaves no dialog open.
	 */
	public void showWaitingDlg() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mWaitingDlg == null)
					mWaitingDlg = ProgressDialog.show(ShareExampleActivity.this, null, "Please wait...", true);
			}
		});
	}
	
	public void hideWaitingDlg() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mWaitingDlg != null)
					mWaitingDlg.dismiss();
				// Clearing the field lets the next show create a new dialog, and a hide without an
				// earlier show does nothing.
				mWaitingDlg = null;
			}
		});
	}
}
