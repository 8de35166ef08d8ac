/*
 * Runs SNSManager's Facebook and Twitter login and post paths under Robolectric, with
 * ShareExampleActivity as the context and listener. Results are checked through the mygallery
 * preferences, the log and toasts. Each test starts from cleared preferences and a new activity,
 * but SNSManager.MANAGER is static and shared, so tests set fbInfo or twInfo themselves when they
 * need a session. Work runs on worker threads that post back to the main looper, so every check
 * goes through waitFor, which keeps draining that looper until the condition holds.
 */
package com.peldaro.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldaro.android.library.R;
import com.peldaro.android.sns.example.ShareExampleActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives SNSManager the way ShareExampleActivity does, against the stand-ins in stubs/.
 * SessionEvents is process-wide, so only facebookLogsInThenOut makes FacebookLoginDialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSManagerTest {
	private ShareExampleActivity activity;
	private SharedPreferences prefs;
	
	@Before
	public void setUp() {
		// Cleared before the activity is built, because its onCreate calls SNSManager.init, which
		// reads these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("mygallery", 0).edit().clear().commit();
		activity = Robolectric.buildActivity(ShareExampleActivity.class).setup().get();
		prefs = activity.getSharedPreferences("mygallery", 0);
	}
	
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all, after
		// which the condition must hold. Idling runs the callbacks that worker threads posted;
		// without it they would never run under Robolectric's paused looper.
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
	
	private static boolean logged(String tag, String text) {
		return count(tag, text) > 0;
	}
	
	private static long count(String tag, String text) {
		// Counts the log lines under the tag whose message contains the text, so a line counts
		// once however often the text appears in it.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
	}
	
	private static WebView latestWebView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog gives null, so waitFor keeps waiting until a live dialog shows the
		// WebView.
		if(dialog == null || !dialog.isShowing())
			return null;
		// The content frame holds the view given to setContentView as its first child.
		View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return view instanceof WebView ? (WebView) view : null;
	}
	
	@Test
	public void facebookLogsInThenOut() throws Exception {
		// setUp loaded settings from cleared preferences, so Facebook starts logged out.
		assertFalse(SNSManager.MANAGER.fbInfo.useState);
		// With no session, a post only logs in: no line with message=Hello is logged, and
		// authFinished follows the login.
		SNSManager.MANAGER.postArticleToFacebook(activity, "Title", "Hello", null, activity);
		// fb_useState is written once the login is saved, so it marks the login as finished.
		waitFor(() -> prefs.getBoolean("fb_useState", false));
		FacebookInfo fb = SNSManager.MANAGER.fbInfo;
		assertTrue(fb.useState);
		assertEquals("100001", fb.userFBId);
		assertEquals("Stand-in User", fb.userName);
		assertTrue(fb.accessToken.length() > 0);
		// The token in memory and the stored token must match, because SessionStore reads the
		// token back from this key.
		assertEquals(fb.accessToken, prefs.getString("fb_accessToken", null));
		assertEquals("Stand-in User", prefs.getString("fb_username", null));
		assertFalse(logged("Facebook", "message=Hello"));
		waitFor(() -> logged("ShareExample", "authFinished"));
		
		// A stored session makes the dialog log out
		FacebookLoginDialog logout = new FacebookLoginDialog();
		logout.parentActivity = activity;
		logout.onCreate(null);
		// Logout clears fb_useState in the preferences as well as in memory.
		waitFor(() -> !prefs.getBoolean("fb_useState", true));
		assertFalse(SNSManager.MANAGER.fbInfo.useState);
		assertTrue(logged("Facebook", "logout"));
		// Waits for the dialog's progress dialog to close, so the logout has fully ended before
		// the next login starts.
		waitFor(() -> !logout.mProgressDlg.isShowing());
		
		// Logging in again reaches this login's dialog alone, not the two before it.
		SNSManager.MANAGER.postArticleToFacebook(activity, "Title", "Hello", null, activity);
		// Three authFinished lines are expected in all: the first login, the logout, and this
		// login.
		waitFor(() -> count("ShareExample", "authFinished") >= 3);
		// The pause gives any extra, late callback time to arrive, so the exact count below would
		// catch it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, count("ShareExample", "authFinished"));
		// Two GET me requests, one per login, show that the earlier dialogs did not fetch the
		// profile again.
		assertEquals(2, count("Facebook", "GET me "));
	}
	
	@Test
	public void facebookPostWithSessionSendsParameters() throws Exception {
		// The session is set directly in memory, so the post is sent at once instead of starting a
		// login.
		SNSManager.MANAGER.fbInfo = new FacebookInfo(true, "Stand-in User", "100001", "token");
		SNSManager.MANAGER.postArticleToFacebook(activity, "Title", "Hello", "http://example.com/p.png", activity);
		// A toast appears once the post finishes, and its text tells success from failure.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.sharedonfacebook), ShadowToast.getTextOfLatestToast());
		assertTrue(logged("Facebook", "POST me/feed"));
		assertTrue(logged("Facebook", "name=Title"));
		assertTrue(logged("Facebook", "message=Hello"));
		// The given image path is sent as the picture parameter.
		assertTrue(logged("Facebook", "picture=http://example.com/p.png"));
		
		// An error answer, here to a session without a token, is a failure.
		SNSManager.MANAGER.fbInfo = new FacebookInfo(true, "Stand-in User", "100001", "");
		SNSManager.MANAGER.postArticleToFacebook(activity, "Title", "Hello", null, activity);
		// waitFor compares the text, because the toast from the first post is still the latest one
		// at first.
		waitFor(() -> activity.getString(R.string.shareerrorfacebook).equals(ShadowToast.getTextOfLatestToast()));
	}
	
	@Test
	public void twitterLogsInThroughTwitterDetail() throws Exception {
		// setUp's init loaded Twitter settings from cleared preferences, so there is no session
		// and the post starts TwitterDetail's login dialog.
		SNSManager.MANAGER.postArticleToTwitter(activity, "Hello", activity, activity);
		waitFor(() -> latestWebView() != null);
		WebView webView = latestWebView();
		assertNotNull(shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Any URL that is not the callback is left for the WebView to load.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other"));
		// The callback carries verifier v42, and the assertions below expect credentials derived
		// from it: token-v42 and secret-v42.
		assertTrue(client.shouldOverrideUrlLoading(webView, TwitterDetail.CALLBACK_URL + "?oauth_token=t&oauth_verifier=v42"));
		// Twitter settings use the unprefixed keys useState, accessToken and accessSecret in the
		// same preferences file.
		waitFor(() -> prefs.getBoolean("useState", false));
		TwitterInfo tw = SNSManager.MANAGER.twInfo;
		assertTrue(tw.useState);
		assertEquals("token-v42", tw.accessToken);
		assertEquals("secret-v42", tw.accessSecret);
		assertEquals("token-v42", prefs.getString("accessToken", null));
		assertEquals("secret-v42", prefs.getString("accessSecret", null));
		waitFor(() -> logged("ShareExample", "authFinished"));
		// A login alone posts nothing, so no setStatus line appears.
		assertFalse(logged("Twitter", "setStatus"));
	}
	
	@Test
	public void twitterPostWithSessionSendsFirst140() throws Exception {
		// The session is given directly, so the update is sent at once.
		SNSManager.MANAGER.twInfo = new TwitterInfo(true, "", "", "token", "secret");
		StringBuilder message = new StringBuilder();
		// 200 letters cycling from a to z, longer than the 140 characters the post keeps.
		for(int i = 0; i < 200; i++)
			message.append((char) ('a' + i % 26));
		SNSManager.MANAGER.postArticleToTwitter(activity, message.toString(), activity, activity);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.sharedontwitter), ShadowToast.getTextOfLatestToast());
		String sent = null;
		// The last Twitter log line is the update that was sent.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Twitter"))
			sent = item.msg;
		// Only the first 140 characters are sent, indices 0 to 139, which is the alphabet five
		// times and then a to j.
		assertEquals("setStatus " + message.substring(0, 140), sent);
		
		// A refused update is a failure.
		SNSManager.MANAGER.twInfo = new TwitterInfo(true, "", "", "", "");
		SNSManager.MANAGER.postArticleToTwitter(activity, "Hello", activity, activity);
		// The wait looks for the error text, because the success toast is still the latest one at
		// first.
		waitFor(() -> activity.getString(R.string.shareerrortwitter).equals(ShadowToast.getTextOfLatestToast()));
	}
	
	@Test
	public void settingsSurviveInit() {
		SNSManager.MANAGER.fbInfo = new FacebookInfo(true, "Name", "7", "fbtoken");
		// Each save writes the in-memory info to the preferences.
		SNSManager.MANAGER.saveFBSetting();
		SNSManager.MANAGER.twInfo = new TwitterInfo(true, "tw", "a@b.c", "twtoken", "twsecret");
		SNSManager.MANAGER.saveTwSetting();
		// init replaces fbInfo and twInfo with what it reads back, so every field asserted below
		// must survive the round trip.
		SNSManager.init(activity);
		FacebookInfo fb = SNSManager.MANAGER.fbInfo;
		assertTrue(fb.useState);
		assertEquals("Name", fb.userName);
		assertEquals("7", fb.userFBId);
		assertEquals("fbtoken", fb.accessToken);
		TwitterInfo tw = SNSManager.MANAGER.twInfo;
		assertTrue(tw.useState);
		assertEquals("tw", tw.userName);
		assertEquals("a@b.c", tw.userEmail);
		assertEquals("twtoken", tw.accessToken);
		assertEquals("twsecret", tw.accessSecret);
	}
}
