/*
 * Drives the app's own screens under Robolectric against the FeedServer that AppTestSupport starts
 * on a copied catalogue: the launcher tabs, live TV, the archive and event lists, the radio lists,
 * playlists and player, and the retrying of failed loads. Each test starts the launcher through
 * startApp, clicks with select (which idles the main looper), and uses waitFor for work done in
 * the background. Robolectric records an activity start without running it, so each screen the app
 * opens is built from the recorded intent. Tests that rename or write catalogue files put them
 * back in finally, because every test in the JVM shares one catalogue copy.
 */
package tv.valnozo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.valnozo.app.android.AppTestSupport.texts;
import static tv.valnozo.app.android.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.valnozo.app.android.archive.ValnoZoTV_ArchiveApi;
import tv.valnozo.app.android.archive.ValnoZoTV_ArchivePlay;
import tv.valnozo.app.android.livetv.ValnoZoTVVideoNativePlayer;
import tv.valnozo.app.android.livetv.ValnoZoTV_TVApi_old;
import tv.valnozo.app.android.livetv.ValnoZoTV_TVConfig;
import tv.valnozo.app.android.livetv.ValnoZoTV_TVPlay;
import tv.valnozo.app.android.radio.ValnoZoTVRadioNativePlayer;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioItem;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioList;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioPlay;

import com.peldaro.android.web.cache.WebCacheConstant;
import com.peldaro.android.web.feeder.base.HttpFeederListener;
import com.peldaro.android.web.feeder.base.HttpQueueItem;

/**
 * The app's jobs through its own activities, against the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Kept so that a test can drive the launcher's lifecycle later, as the retry test does with
	 * pause and resume.
	 */
	private ActivityController<ValnoZoTVActivity> controller;
	private ValnoZoTVActivity activity;

	@Before
	public void setUp() throws IOException {
		AppTestSupport.setUpHost();
	}

	private void startApp() {
		// setup() brings the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(ValnoZoTVActivity.class).setup();
		activity = controller.get();
	}

	private View tab(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Idling after the click runs whatever the click posted to the main looper before the caller
	 * asserts.
	 */
	private void select(int buttonId) {
		activity.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Fails a video screen's stream and checks that its waiting dialog goes. */
	private static void failStream(View screen) {
		// Takes the most recent dialog to be the screen's waiting dialog, which must be showing
		// while the stream is still loading.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		// Calls the error listener the screen registered on its VideoView, with a null
		// MediaPlayer. The screen's handler must dismiss the dialog without using that player.
		shadowOf((android.widget.VideoView) screen.findViewById(R.id.svVideoPlayer)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(waiting.isShowing());
	}

	private <T extends Activity> T open(Class<T> type, Intent started) {
		// Checking the intent's target first makes a wrong screen fail here, rather than in a cast
		// or lookup later.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void startShowsTheLiveChannels() throws Exception {
		startApp();
		ListView list = (ListView) tab(R.id.tabTV).findViewById(R.id.prlTVList);
		// The catalogue holds three channels. The first channel's tag must also be set before the
		// preview images are awaited.
		waitFor(() -> list.getChildCount() == 3 && ValnoZoTVApp.tvList.get(0).tag != null);
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.ivPreview)).getDrawable() != null);

		assertEquals(View.VISIBLE, tab(R.id.tabTV).getVisibility());
		assertTrue(((ToggleButton) activity.findViewById(R.id.tbTV)).isChecked());
		// The channel name is shown in the row's tvDate view.
		assertEquals("Channel One", text(list.getChildAt(0), R.id.tvDate));
		assertEquals("Channel Three", text(list.getChildAt(2), R.id.tvDate));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pbLoading).getVisibility());
	}

	@Test
	public void tabsShowTheirViewsAndWwwOpensTheSite() throws Exception {
		startApp();
		select(R.id.tbArchive);
		assertEquals(View.GONE, tab(R.id.tabTV).getVisibility());
		assertEquals(View.VISIBLE, tab(R.id.tabArchive).getVisibility());
		ListView archive = (ListView) tab(R.id.tabArchive).findViewById(R.id.prlArchiveList);
		waitFor(() -> archive.getChildCount() > 0);
		// The archive's load-more page lands in the list that the event tab shares: let it in first.
		waitFor(() -> ValnoZoTVApp.archiveList.size() == 5);

		select(R.id.tbEvent);
		assertEquals(View.GONE, tab(R.id.tabArchive).getVisibility());
		ListView event = (ListView) tab(R.id.tabEvent).findViewById(R.id.prlArchiveList);
		// The event tab uses the same list id as the archive tab, so the lookup goes through the
		// event tab's own view.
		waitFor(() -> event.getChildCount() == 2);

		select(R.id.tbRadio);
		assertEquals(View.GONE, tab(R.id.tabEvent).getVisibility());
		waitFor(() -> ((ViewGroup) tab(R.id.tabRadio).findViewById(R.id.llRadioList)).getChildCount() == 2);

		// Search has no screen: the bar checks it and the radio tab stays.
		select(R.id.tbSearch);
		assertTrue(((ToggleButton) activity.findViewById(R.id.tbSearch)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.tbRadio)).isChecked());
		assertEquals(View.VISIBLE, tab(R.id.tabRadio).getVisibility());
		// Prev only unchecks itself.
		select(R.id.tbPrev);
		assertFalse(((ToggleButton) activity.findViewById(R.id.tbPrev)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.tbSearch)).isChecked());

		select(R.id.tbWWW);
		// The WWW button starts an ACTION_VIEW intent on the server URL and does not switch tabs.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL), web.getData());
	}

	@Test
	public void liveTvPlaysTheTappedChannelAndTheBarSwitches() throws Exception {
		startApp();
		ListView list = (ListView) tab(R.id.tabTV).findViewById(R.id.prlTVList);
		waitFor(() -> list.getChildCount() == 3);
		// Clicks the second channel, so the play screen must open with tvList[1]'s stream and
		// name.
		shadowOf(list).performItemClick(1);

		ActivityController<ValnoZoTV_TVPlay> play = Robolectric.buildActivity(ValnoZoTV_TVPlay.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		View screen = play.get().getWindow().getDecorView();
		assertEquals(ValnoZoTVApp.tvList.get(1).urlM3U8, shadowOf((android.widget.VideoView) screen.findViewById(R.id.svVideoPlayer)).getVideoURIString());
		assertEquals("Channel Two", text(screen, R.id.tvChanTitle));

		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.tabBar).findViewById(R.id.llTabGroup1);
		// The bar has one button per channel, three here. Clicking the third switches stream and
		// title inside the same screen without starting another activity.
		assertEquals(3, bar.getChildCount());
		bar.getChildAt(2).performClick();
		assertTrue(shadowOf((android.widget.VideoView) screen.findViewById(R.id.svVideoPlayer)).getVideoURIString().endsWith("three.m3u8"));
		assertEquals("Channel Three", text(screen, R.id.tvChanTitle));
		failStream(screen);

		Configuration land = new Configuration(play.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The assertions read views found before the change, so they hold only if the activity
		// handles the change itself and is not recreated.
		play.configurationChange(land);
		assertEquals(View.GONE, screen.findViewById(R.id.flTitle).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tabBar).getVisibility());
	}

	@Test
	public void archiveLoadsMorePagesAndPlaysATappedItem() throws Exception {
		startApp();
		select(R.id.tbArchive);
		ListView list = (ListView) tab(R.id.tabArchive).findViewById(R.id.prlArchiveList);
		// The load-more row after page 0 brings page 1.
		waitFor(() -> ValnoZoTVApp.archiveList.size() == 5);
		waitFor(() -> list.getChildCount() >= 4);
		View row = list.getChildAt(1);
		// Each row shows the date, description and video length in separate views. Here they are
		// the second entry's values.
		assertEquals(Arrays.asList("2026-12-02", "Morning show", "3600"),
				Arrays.asList(text(row, R.id.tvDate), text(row, R.id.tvDescription), text(row, R.id.tvVideoLength)));
		assertEquals("Football", ValnoZoTVApp.archiveList.get(3).description);

		shadowOf(list).performItemClick(1);
		ValnoZoTV_ArchivePlay play = open(ValnoZoTV_ArchivePlay.class, shadowOf(activity).getNextStartedActivity());
		View screen = play.getWindow().getDecorView();
		assertEquals(ValnoZoTVApp.archiveList.get(1).urlM3U8, shadowOf((android.widget.VideoView) screen.findViewById(R.id.svVideoPlayer)).getVideoURIString());
		// flTitle shows only the date and the description, in that order.
		assertEquals(Arrays.asList("2026-12-02", "Morning show"), texts(screen.findViewById(R.id.flTitle)));
		failStream(screen);

		// Scrolled to the end, the empty page 2 ends the archive: the load-more row goes.
		list.setSelection(5);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void eventListsPageZeroAndPlaysATappedItem() throws Exception {
		startApp();
		select(R.id.tbEvent);
		ListView list = (ListView) tab(R.id.tabEvent).findViewById(R.id.prlArchiveList);
		waitFor(() -> list.getChildCount() == 2);
		// Row 1 of the event list is the second event, whose stream is checked below.
		assertEquals("Concert", text(list.getChildAt(1), R.id.tvDescription));

		shadowOf(list).performItemClick(1);
		ValnoZoTV_ArchivePlay play = open(ValnoZoTV_ArchivePlay.class, shadowOf(activity).getNextStartedActivity());
		assertTrue(shadowOf((android.widget.VideoView) play.findViewById(R.id.svVideoPlayer)).getVideoURIString().endsWith("event-concert.m3u8"));
	}

	private ViewGroup radioList(int id) {
		return (ViewGroup) tab(R.id.tabRadio).findViewById(id);
	}

	/** The radio tab with both lists loaded, then the first channel's playlist. */
	private ValnoZoTV_RadioList openPlaylist() throws Exception {
		startApp();
		select(R.id.tbRadio);
		waitFor(() -> radioList(R.id.llRadioList).getChildCount() == 2 && radioList(R.id.llLiveRadioList).getChildCount() == 2);
		radioList(R.id.llRadioList).getChildAt(0).performClick();
		ValnoZoTV_RadioList playlist = open(ValnoZoTV_RadioList.class, shadowOf(activity).getNextStartedActivity());
		waitFor(() -> ((ListView) playlist.findViewById(R.id.lvRadioList)).getChildCount() == 2);
		return playlist;
	}

	@Test
	public void radioListsChannelsAndOpensPlaylistsAndPlayers() throws Exception {
		ValnoZoTV_RadioList playlist = openPlaylist();
		assertEquals("Music Radio", text(radioList(R.id.llRadioList).getChildAt(1), R.id.tvName));
		assertEquals("Live News", text(radioList(R.id.llLiveRadioList).getChildAt(1), R.id.tvName));
		ListView tracks = (ListView) playlist.findViewById(R.id.lvRadioList);
		// A track row shows its name with the date in parentheses, and its length as hh:mm:ss,
		// here 45 minutes.
		assertEquals("Evening talk (2026-12-02)", text(tracks.getChildAt(1), R.id.tvName));
		assertEquals("00:45:00", text(tracks.getChildAt(1), R.id.tvTime));
		// The ad goes after the playlist's first row.
		assertTrue(((ViewGroup) playlist.findViewById(R.id.radioListLayout)).getChildAt(1) instanceof AdView);

		shadowOf(tracks).performItemClick(1);
		Intent track = shadowOf(playlist).getNextStartedActivity();
		assertEquals(ValnoZoTV_RadioPlay.class.getName(), track.getComponent().getClassName());
		// The default of true means the assertion also fails when the extra is missing. The -1
		// defaults below work the same way for the indexes.
		assertFalse(track.getBooleanExtra(ValnoZoTV_RadioPlay.INTENT_PARM_IS_LIVE_RADIO, true));
		assertEquals(1, track.getIntExtra(ValnoZoTV_RadioPlay.INTENT_PARM_RADIO_INDEX, -1));

		radioList(R.id.llLiveRadioList).getChildAt(1).performClick();
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(ValnoZoTV_RadioPlay.class.getName(), live.getComponent().getClassName());
		// The default of false makes a missing live flag fail the assertion.
		assertTrue(live.getBooleanExtra(ValnoZoTV_RadioPlay.INTENT_PARM_IS_LIVE_RADIO, false));
		assertEquals(1, live.getIntExtra(ValnoZoTV_RadioPlay.INTENT_PARM_CHANNEL_INDEX, -1));

		// A playlist that fails is retried until its screen is destroyed.
		File music = new File(AppTestSupport.catalogue, "playlist/music.xml");
		File away = new File(AppTestSupport.catalogue, "playlist/music.away");
		// Counts the web-cache log lines that name music.xml. Each failed fetch of the renamed
		// playlist adds to this count.
		java.util.function.LongSupplier failures = () -> ShadowLog.getLogsForTag(WebCacheConstant.WEB_CACHE_MODULE_NAME)
				.stream().filter(log -> log.msg.contains("music.xml")).count();
		// Asserting the rename makes sure the playlist really is gone, so its fetches must fail.
		assertTrue(music.renameTo(away));
		try {
			radioList(R.id.llRadioList).getChildAt(1).performClick();
			ActivityController<ValnoZoTV_RadioList> failing = Robolectric.buildActivity(ValnoZoTV_RadioList.class,
					shadowOf(activity).getNextStartedActivity()).setup();
			// Read after setup, because the first attempt may already have logged. Two more
			// failures after this point prove that the playlist is retried.
			long before = failures.getAsLong();
			// Each turn moves the main looper on by 500 ms so that retry timers fire, for up to 50
			// turns.
			for (int i = 0; i < 50 && failures.getAsLong() < before + 2; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				Thread.sleep(20);
			}
			failing.pause().stop().destroy();
			long atDestroy = failures.getAsLong();
			assertTrue(atDestroy >= before + 2);
			// After destroy, five seconds of looper time must add no failures, which shows that
			// destroying the screen stopped the retries.
			for (int i = 0; i < 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				Thread.sleep(50);
			}
			assertEquals(atDestroy, failures.getAsLong());
		} finally {
			// Puts the playlist back even when an assertion failed, since later tests read the
			// same catalogue copy.
			away.renameTo(music);
		}
	}

	@Test
	public void radioPlayPlaysWithTheNotificationAndFollowsCalls() throws Exception {
		// The service is created before any playback so that notifications can be counted through
		// its NotificationManager. It is destroyed at the end.
		ServiceController<ValnoZoTVService> service = Robolectric.buildService(ValnoZoTVService.class).create();
		NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		ValnoZoTV_RadioList playlist = openPlaylist();

		// A track plays, with seek bar, times and the notification.
		shadowOf((ListView) playlist.findViewById(R.id.lvRadioList)).performItemClick(1);
		ValnoZoTV_RadioPlay play = open(ValnoZoTV_RadioPlay.class, shadowOf(playlist).getNextStartedActivity());
		// This same player is checked again after the live screen opens, so the test expects
		// getInstance to return a single shared player.
		ValnoZoTVRadioNativePlayer player = ValnoZoTVRadioNativePlayer.getInstance(play);
		waitFor(() -> player.isPlaying() && shadowOf(notifications).size() == 1);
		assertTrue(ValnoZoTVApp.radioItem.url.endsWith("talk2.mp3"));
		// The 60000 ms duration that AppTestSupport gives every stream shows as 00:01:00, and the
		// seek bar's maximum of 60 counts in seconds.
		assertEquals("00:01:00", text(play.getWindow().getDecorView(), R.id.tvAllTime));
		assertEquals(60, ((android.widget.SeekBar) play.findViewById(R.id.sbPosition)).getMax());
		// An item without a thumb is not the playing one.
		ValnoZoTV_RadioItem noThumb = new ValnoZoTV_RadioItem();
		noThumb.name = ValnoZoTVApp.radioItem.name;
		noThumb.url = ValnoZoTVApp.radioItem.url;
		// equals also compares the thumb, so a copy with the same name and url but no thumb is a
		// different item.
		assertFalse(ValnoZoTVApp.radioItem.equals(noThumb));

		// Tapping the notification reopens this track.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's PendingIntent must reopen the player screen at the same radio index,
		// 1.
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ValnoZoTV_RadioPlay.class.getName(), reopen.getComponent().getClassName());
		assertEquals(1, reopen.getIntExtra(ValnoZoTV_RadioPlay.INTENT_PARM_RADIO_INDEX, -1));

		// Pause removes the notification; a ringing call pauses and idle resumes.
		play.findViewById(R.id.btnPause).performClick();
		assertFalse(player.isPlaying());
		// Pausing must cancel the notification, so none is left.
		assertEquals(0, shadowOf(notifications).size());
		play.findViewById(R.id.btnPlay).performClick();
		assertTrue(player.isPlaying());
		// The player listens through the context it was first made with.
		java.lang.reflect.Field context = ValnoZoTVRadioNativePlayer.class.getDeclaredField("mContext");
		context.setAccessible(true);
		TelephonyManager phone = (TelephonyManager) ((Context) context.get(player)).getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());

		// A live channel plays with the elapsed time and no seek bar.
		radioList(R.id.llLiveRadioList).getChildAt(1).performClick();
		ValnoZoTV_RadioPlay livePlay = open(ValnoZoTV_RadioPlay.class, shadowOf(activity).getNextStartedActivity());
		// The live channel replaces ValnoZoTVApp.radioItem and plays through the same player.
		waitFor(() -> ValnoZoTVApp.radioItem.url.endsWith("livenews.mp3") && player.isPlaying());
		assertTrue(text(livePlay.getWindow().getDecorView(), R.id.tvTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		// A live stream has no length, so the screen has no seek bar view at all and findViewById
		// returns null.
		assertEquals(null, livePlay.findViewById(R.id.sbPosition));
		livePlay.findViewById(R.id.btnPause).performClick();
		assertFalse(player.isPlaying());
		service.destroy();
	}

	@Test
	public void getLiveTVConfigMapsTheChannelsByName() {
		// Reads the live config with a null listener and gets it back directly. It is keyed by
		// channel name, and each entry has both an m3u8 URL and an sdp URL.
		ValnoZoTV_TVConfig config = ValnoZoTV_TVApi_old.getInstance(ValnoZoTVApp.APP).getLiveTVConfig(null);
		assertEquals(3, config.size());
		assertTrue(config.get("Channel Two").urlM3U8.endsWith("two.m3u8"));
		assertTrue(config.get("Channel Two").url.endsWith("two.sdp"));
	}

	@Test
	public void videoNativePlayerPlaysAndToastsAFailure() {
		// A plain Activity hosts the player, so no app screen is involved.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ValnoZoTVVideoNativePlayer player = ValnoZoTVVideoNativePlayer.getInstance(host);
		player.startPlay(ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL + "stream/one.m3u8");
		assertTrue(player.isPlaying());
		// getDuration gives 60, the 60000 ms media info counted in seconds.
		assertEquals(60, player.getDuration());
		player.pausePlay();
		assertFalse(player.isPlaying());
		player.resumePlay();
		assertTrue(player.isPlaying());
		player.stopPlay();
		assertFalse(player.isPlaying());

		String broken = ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL + "stream/broken.m3u8";
		// Robolectric's media player throws this IOException when it is given this data source.
		// The player must then show the video_playing_failed toast and not play.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("no stream"));
		player.startPlay(broken);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		assertEquals(host.getString(R.string.video_playing_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedLoadRetriesWhileVisibleAndNotWhenPaused() throws Exception {
		// Renaming livetv.xml makes the server fail the launcher's first load.
		File feed = new File(AppTestSupport.catalogue, "livetv.xml");
		File away = new File(AppTestSupport.catalogue, "livetv.away");
		assertTrue(feed.renameTo(away));
		try {
			startApp();
			// The real-time sleep lets the background fetch fail before idle runs its callback.
			// Restoring the file and advancing the looper by two seconds must then let a retry
			// fill the list with three channels.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(away.renameTo(feed));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> ValnoZoTVApp.tvList.size() == 3);

			// Paused before the failure arrives: no retry.
			controller.pause();
			assertTrue(feed.renameTo(away));
			// Resuming starts a new load and the pause comes straight after it, so the failure
			// arrives while the screen is paused.
			controller.resume().pause();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(away.renameTo(feed));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			// The list stays empty even after the feed is restored and three seconds pass, so no
			// retry ran while the screen was paused.
			assertEquals(0, ValnoZoTVApp.tvList.size());
		} finally {
			if (away.exists())
				away.renameTo(feed);
		}
	}

	@Test
	public void anArchiveNameWithoutTheSeparatorDropsThePage() throws Exception {
		// The page number 7 passed below is read from archive_7.xml, which is written here.
		File page = new File(AppTestSupport.catalogue, "archive_7.xml");
		// The first name uses the separator and the second does not. The whole page must then fail
		// with a null result, not succeed with just the good item.
		java.nio.file.Files.writeString(page.toPath(), "<Items><Item><Name>2026-12-01 : Good</Name></Item>"
				+ "<Item><Name>No separator</Name></Item></Items>");
		final HttpQueueItem[] failed = new HttpQueueItem[1];
		try {
			ValnoZoTV_ArchiveApi.getInstance(ValnoZoTVApp.APP).getArchiveList(new HttpFeederListener() {
				public void onSuccess(HttpQueueItem item) {
				}

				public void onFailed(HttpQueueItem item) {
					failed[0] = item;
				}
			}, 7);
			waitFor(() -> failed[0] != null);
			assertEquals(null, failed[0].result);
		} finally {
			page.delete();
		}
	}
}
