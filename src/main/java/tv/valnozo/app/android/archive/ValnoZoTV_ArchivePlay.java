package tv.valnozo.app.android.archive;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldaro.android.ui.common.list.PullToRefreshListView;
import com.peldaro.android.util.Utils;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.R;
import tv.valnozo.app.android.radio.ValnoZoTVRadioNativePlayer;

/**
 * Plays one archive item, chosen by its index into ValnoZoTVApp.archiveList.
 */
public class ValnoZoTV_ArchivePlay extends Activity {
	// intent
	public static final String INTENT_PARM_ARCHIVE_INDEX = "archive_index";

	private LinearLayout mLLRoot;
	private FrameLayout mFlTitle;
	private TextView mTVDate;
	private TextView mTVDescription;
	private VideoView mVideoView;
	private PullToRefreshListView mListView;
	private ValnoZoTV_ArchiveListItem mArchiveItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get data
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			// getInt returns 0 when the key is absent, and the index must be below the shared
			// list's size.
			int index = extra.getInt(INTENT_PARM_ARCHIVE_INDEX);

			Assert.assertTrue(index < ValnoZoTVApp.archiveList.size());

			mArchiveItem = ValnoZoTVApp.archiveList.get(index);
			Assert.assertTrue(mArchiveItem != null);
		}

		// set content view
		setContentView(R.layout.archive_play);

		// init UI Components
		initUIComponents();

		// start to play
		play();
	}

	/**
	 * Called when the activity handles orientation changes itself. The layout is re-applied
	 * without recreating the activity, so playback continues.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		orientationChanged();
	}

	/****************************************
	 * Update the layout for the current orientation
	 ***********************************/
	private void orientationChanged() {
		// Landscape hides the title and system bars to give the video the whole screen.
		if (!Utils.isPortraitScreen(this)) {
			mFlTitle.setVisibility(View.GONE);
			hideStatusBar();
		} else {
			mFlTitle.setVisibility(View.VISIBLE);
			showStatusBar();
		}
	}

	private void hideStatusBar() {
		// Hide status bar
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Only the fullscreen bit is set; other window flags are kept.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		// Hide navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Hiding the navigation bar needs API 14. The system shows it again on the next touch.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	private void showStatusBar() {
		// Show status bar
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Only the fullscreen bit is cleared; other window flags are kept.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		// Show navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	private void initUIComponents() {
		// init views
		mLLRoot = (LinearLayout) findViewById(R.id.llRoot);
		mFlTitle = (FrameLayout) findViewById(R.id.flTitle);
		mTVDate = (TextView) findViewById(R.id.tvDate);
		mTVDescription = (TextView) findViewById(R.id.tvDescription);
		mVideoView = (VideoView) findViewById(R.id.svVideoPlayer);

		// orientation update
		orientationChanged();
	}

	/**
	 * Radio playback is stopped first so two audio streams do not play at once. The dialog stays
	 * up until the video is prepared or fails.
	 */
	private void play() {
		// show waiting dlg
		Utils.showWaitingDlg(this);

		// stop current play
		ValnoZoTVRadioNativePlayer.getInstance(this).stopPlay();

		// update title and description
		mTVDate.setText(mArchiveItem.date);
		mTVDescription.setText(mArchiveItem.description);

		// config media player
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mVideoView.setVideoURI(Uri.parse(mArchiveItem.urlM3U8));
		} else {
			mVideoView.setVideoURI(Uri.parse(mArchiveItem.url));
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		// Playback starts only in onPrepared, which also hides the waiting dialog; onError hides it
		// when the stream fails.
		mVideoView.setOnPreparedListener(mMediaPreparedListener);
		mVideoView.setOnErrorListener(mMediaErrorListener);
	}

	private MediaPlayer.OnPreparedListener mMediaPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer player) {
			// hide dialog
			Utils.hideWaitingDialog();

			// play media player
			player.start();
		}
	};

	private MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			// hide dialog; returning false lets the video view report the error
			Utils.hideWaitingDialog();
			return false;
		}
	};
}
