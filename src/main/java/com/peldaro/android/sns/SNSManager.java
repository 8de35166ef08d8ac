/*
 * Process-wide holder of Facebook and Twitter login state, kept in the private preferences file
 * "mygallery" under separate keys for each network. init must run before MANAGER is used, because
 * the login dialogs read and write MANAGER.fbInfo and twInfo directly. Each post method either
 * starts that network's login dialog on the UI thread when no session is stored, posting nothing,
 * or posts on the calling thread. While it posts, the caller's waiting indicator is shown, and the
 * result toast is handed to the UI thread. The static twDialog and fbDialog keep the active login
 * dialog, and starting one clears the other.
 */
package com.peldaro.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.peldaro.android.library.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class SNSManager {
	private Context mContext;
	
	public static SNSManager MANAGER;
	
	public static TwitterDetail twDialog = null;
	public static FacebookLoginDialog fbDialog = null;
	
	public FacebookInfo fbInfo = new FacebookInfo();
	public TwitterInfo twInfo = new TwitterInfo();
	
	/**
	 * Both loads run here, so fbInfo and twInfo match the stored preferences as soon as init
	 * returns.
	 */
	private SNSManager(Context context) {
		MANAGER = this;
		
		mContext = context;
		
		loadTwSetting();
		loadFBSetting();
	}
	
	/**
	 * A second call replaces the singleton and reloads from preferences, dropping any in-memory
	 * changes that were not saved.
	 */
	public static void init(Context context) {
		MANAGER = new SNSManager(context);
	}
	
	/**
	 * With no stored login, listener is not used and the message is not posted; the caller must
	 * post again after login finishes.
	 */
	public void postArticleToFacebook(final Activity context, final String title, final String message, final String imgPath, final AsyncListener listener) {
		if(fbInfo.useState == false) {
			twDialog = null;
			fbDialog = new FacebookLoginDialog();
			fbDialog.parentActivity = context;
			context.runOnUiThread(new Runnable() {
                
				@Override
				public void run() {
					fbDialog.onCreate(null);
				}
            });
		} else {
			listener.showWaitingDlg();
			
			Facebook facebook = new Facebook(FacebookLoginDialog.APP_ID);
			facebook.setAccessToken(fbInfo.accessToken);
			
			Bundle parameters = new Bundle();  
			
	        parameters.putString("name", title);
	        parameters.putString("message", message);
	        // A null or empty imgPath leaves out the picture parameter.
	        if(imgPath != null && imgPath.length() > 0)
	        	parameters.putString("picture", imgPath);
            
	        try {
				// An error answer, such as an expired token, throws FacebookError.
				Util.parseJson(facebook.request("me/feed", parameters, "POST"));
				context.runOnUiThread(new Runnable() {
		            
					@Override
					public void run() {
						Toast.makeText(context, R.string.sharedonfacebook, Toast.LENGTH_LONG).show();	
					}
		        });
				listener.hideWaitingDlg();
				// Returning here skips the error toast below.
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
	        
	        // Reached only after one of the exceptions above.
	        context.runOnUiThread(new Runnable() {
	            
				@Override
				public void run() {
					Toast.makeText(context, R.string.shareerrorfacebook, Toast.LENGTH_LONG).show();	
				}
	        });
	        listener.hideWaitingDlg();
		}
	}
	
	/**
	 * authListener is given only to TwitterDetail on the login path; the posting path reports
	 * through the toast.
	 */
	public void postArticleToTwitter(final Activity context, final String message, final TwitterDetail.AuthListener authListener, final AsyncListener listener) {
		if(twInfo.useState == false) {
			fbDialog = null;
			twDialog = new TwitterDetail(context, authListener, listener);
			context.runOnUiThread(new Runnable() {
                
				@Override
				public void run() {
					twDialog.onCreate();	
				}
            });
		} else {
			listener.showWaitingDlg();
			
			OAuthSignpostClient client = null;
			try {
				client = new OAuthSignpostClient(TwitterInfo.CONSUMER_KEY, 
									 			 TwitterInfo.CONSUMER_SECRET, 
									 			 twInfo.accessToken, 
									 			 twInfo.accessSecret);
			} catch (Exception e) {
				// If the OAuth client can't be built, the waiting indicator is hidden and the
				// method returns without any toast.
				e.printStackTrace();
				listener.hideWaitingDlg();
				return;
			}
	        Twitter twitter = new Twitter(null, client);

	        // Twitter statuses are limited to 140 characters
	        String postMessage = message;
	        // A 200-character message is cut to its first 140 characters; a null message passes
	        // through unchanged.
	        if(postMessage != null && postMessage.length() > 140)
	        	postMessage = postMessage.substring(0, 140);
	        // Success is assumed, and any exception from setStatus switches to the error text.
	        int result = R.string.sharedontwitter;
	        try {
				twitter.setStatus(postMessage);
			} catch (Exception e) {
				e.printStackTrace();
				result = R.string.shareerrortwitter;
			}
			// The anonymous Runnable can capture only a final local, so result is copied here.
			final int toastText = result;
			
			context.runOnUiThread(new Runnable() {
                
				@Override
				public void run() {
					Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();	
				}
            });
			listener.hideWaitingDlg();
		}
	}
	
	public void loadFBSetting() {
		// Missing keys give empty strings and useState false, meaning no session.
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("mygallery", Context.MODE_PRIVATE);    
        fbInfo.userName          = sharedPrefs.getString("fb_username", "");
        fbInfo.userFBId          = sharedPrefs.getString("fb_userFBId", "");
        fbInfo.accessToken       = sharedPrefs.getString("fb_accessToken", "");
        fbInfo.useState			 = sharedPrefs.getBoolean("fb_useState", false);
	}	
	
	/**
	 * Facebook keys carry an "fb_" prefix so they don't clash with the unprefixed Twitter keys in
	 * the same file; commit writes synchronously.
	 */
	public void saveFBSetting() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("mygallery", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putString("fb_username",          fbInfo.userName);
		editor.putString("fb_userFBId",          fbInfo.userFBId);
		editor.putString("fb_accessToken",       fbInfo.accessToken);
		editor.putBoolean("fb_useState",	     fbInfo.useState);

		editor.commit();  
	}
	
	/**
	 * Missing keys give empty strings and useState false, which postArticleToTwitter treats as not
	 * logged in.
	 */
	public void loadTwSetting() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("mygallery", Context.MODE_PRIVATE);    
        twInfo.userName          = sharedPrefs.getString("username", "");
        twInfo.userEmail         = sharedPrefs.getString("userEmail", "");
        twInfo.accessToken       = sharedPrefs.getString("accessToken", "");
        twInfo.accessSecret      = sharedPrefs.getString("accessSecret", "");
        twInfo.useState			 = sharedPrefs.getBoolean("useState", false);
	}	
	
	/**
	 * Writes the same five keys that loadTwSetting reads.
	 */
	public void saveTwSetting() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("mygallery", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putString("username",          twInfo.userName);
		editor.putString("userEmail",         twInfo.userEmail);
		editor.putString("accessToken",       twInfo.accessToken);
		editor.putString("accessSecret",      twInfo.accessSecret);
		editor.putBoolean("useState",	      twInfo.useState);
		
		editor.commit();  
	}
}
