/*
 * Shows a radio player screen that plays either a live stream or one item from a channel playlist,
 * chosen by intent extras or by the indexes last saved in the shared ValnoZoTVApp.radioItem.
 * onCreate resolves the item, builds the layout for that mode, and either reattaches to a player
 * that is already playing the same item or stops and restarts playback on a worker thread.
 * Playback goes through the ValnoZoTVRadioNativePlayer singleton, whose MediaPlayer callbacks
 * dismiss the waiting dialog, update the service notification and refresh the time labels through
 * onUpdateUI. The Play and Pause buttons swap visibility so only one of them shows at a time.
 */
package tv.valnozo.app.android.radio;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.peldaro.android.ui.common.WebImageView;
import com.peldaro.android.util.ExtendedRunnable;
import com.peldaro.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.ValnoZoTVConstant;
import tv.valnozo.app.android.ValnoZoTVService;
import tv.valnozo.app.android.R;

public class ValnoZoTV_RadioPlay extends Activity {
	
	public static final String INTENT_PARM_IS_LIVE_RADIO = "is_live_radio";
	public static final String INTENT_PARM_CHANNEL_INDEX = "channel_index";
	public static final String INTENT_PARM_RADIO_INDEX = "radio_index";
	/**
	 * Static, so every instance of this activity shares them, and they keep the last values after
	 * the activity is destroyed.
	 */
	private static boolean mIsLiveRadio;
	private static int mChannelIndex;
	private static int mRadioIndex;
	
	/**
	 * Only the items for the current mode are assigned in onCreate; the others stay null.
	 */
	private ValnoZoTV_LiveRadioChannelListItem mLiveRadioChannelListItem;
	private ValnoZoTV_RadioChannelListItem mRadioChannelListItem;
	private ValnoZoTV_RadioListItem mRadioListItem;

    private LinearLayout mLLRadio;
	private LinearLayout mLLLiveRadio;
	private LinearLayout mLLControl;
	
    /**
     * Set either when reattaching to an already playing item in onCreate or on the worker thread
     * in start().
     */
    private MediaPlayer mNativePlayer;

    private TextView mTVDescription;
    private WebImageView mWIVThumb;
	private TextView mTVTime;
	private LinearLayout mLLSeek;
    private SeekBar mSBPosition;
    private TextView mTVAllTime;
    private TextView mTVPlayedTime;
    private Button mBtnPlay;
	private Button mBtnPause;
	
    //admob
    private AdView adView;

    /**
     * Also invoked directly, once when reattaching in onCreate and once from start() after
     * startPlay reports the player prepared, so this code runs for each path that begins playback.
     */
    private OnPreparedListener mRadioPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	Utils.hideWaitingDialog();
                    // set SeekBar
                	if (!mIsLiveRadio) {
	                    ValnoZoTVRadioNativePlayer nativeRadioPlayer = ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this);
	                    if (nativeRadioPlayer != null) {
	                        mSBPosition.setMax(nativeRadioPlayer.getDuration());
	                    }
                	}
                    // Runs in both modes so the notification carries a duration, although only the
                    // playlist mode shows it on the seek bar.
                    ValnoZoTVApp.radioItem.totalDuration = ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).getDuration();
					
					if (ValnoZoTVService.APP != null) {
				        ValnoZoTVService.APP.showNotification(
				        		ValnoZoTVService.NOTIFICATION_STATUS_RADIO_PLAYING,
				        		ValnoZoTVApp.radioItem,
				        		mIsLiveRadio, mChannelIndex, mRadioIndex);
					}
                    //update UI
                    onUpdateUI();
                }
            });
        }
    };

    /**
     * Also called by start() with what and extra both 0 when startPlay returns an unprepared
     * player, so the waiting dialog is closed in that case as well.
     */
    private OnErrorListener mRadioErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
        	runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	Utils.hideWaitingDialog();
					
					if (ValnoZoTVService.APP != null) {
				        ValnoZoTVService.APP.removeNotification();
					}
					
                    //update UI
                    onUpdateUI();
                }
            });
            // Returning false means MediaPlayer also calls its completion listener after an error.
            return false;
        }
    };

    private OnBufferingUpdateListener mRadioBufferingUpdateListener = new OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // getCurrentPosition is in milliseconds; the shared item stores whole seconds, so
            // 12345 ms becomes 12.
            ValnoZoTVApp.radioItem.currPosition = mp.getCurrentPosition() / 1000;
			
			if (ValnoZoTVService.APP != null) {
				// Each buffering update shows the notification while playing and removes it
				// otherwise, so a pause is reflected on the next update.
				if ( ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPlaying() ) {
					ValnoZoTVService.APP.showNotification(
							ValnoZoTVService.NOTIFICATION_STATUS_RADIO_PLAYING,
							ValnoZoTVApp.radioItem,
							mIsLiveRadio, mChannelIndex, mRadioIndex);
				} else {
					ValnoZoTVService.APP.removeNotification();
				}
			}
			
            //... update UI
            onUpdateUI();
        }
    };

	private OnClickListener onPlayClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			play();
		}
	};
	
	private OnClickListener onPauseClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pause();
		}
	};
	
    private OnSeekBarChangeListener mRadioSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only user drags seek; progress changes made by onUpdateUI have fromUser false and
            // would otherwise loop back into seekTo. Progress is in seconds, so dragging to 90
            // seeks to 90000 ms.
            if (fromUser && mNativePlayer != null) {
                mNativePlayer.pause();
                mNativePlayer.seekTo(progress * 1000);
                mNativePlayer.start();
            }

            onUpdateUI();
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // A fresh item built from the selected list entry, compared against the shared item to
        // tell whether the same radio is already playing.
        ValnoZoTV_RadioItem radioItem = new ValnoZoTV_RadioItem();
		if (ValnoZoTVService.APP != null) {
			ValnoZoTVService.APP.removeNotification();
		}
        
		// Without extras, for example when reopened from the notification, the mode and indexes
		// saved in the shared item are reused.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mIsLiveRadio = extras.getBoolean(INTENT_PARM_IS_LIVE_RADIO);
        	mChannelIndex = extras.getInt(INTENT_PARM_CHANNEL_INDEX);
        	mRadioIndex = extras.getInt(INTENT_PARM_RADIO_INDEX);
            
            ValnoZoTVApp.radioItem.isLiveRadio = mIsLiveRadio;
            ValnoZoTVApp.radioItem.channelIndex = mChannelIndex;
            ValnoZoTVApp.radioItem.radioIndex = mRadioIndex;
        } else {
        	mIsLiveRadio = ValnoZoTVApp.radioItem.isLiveRadio;
        	mChannelIndex = ValnoZoTVApp.radioItem.channelIndex;
        	mRadioIndex = ValnoZoTVApp.radioItem.radioIndex;
        }
        
        radioItem.currPosition = 0;
        radioItem.totalDuration = 0;
        
		if (mIsLiveRadio) { //play live radio
			mLiveRadioChannelListItem = ValnoZoTVApp.liveRadioChannelList.get(mChannelIndex);
			Assert.assertTrue(mLiveRadioChannelListItem != null);
			radioItem.name = mLiveRadioChannelListItem.name;
			radioItem.thumb = mLiveRadioChannelListItem.thumb;
			radioItem.url = mLiveRadioChannelListItem.url;
		} else { //play radio from playlist
			mRadioChannelListItem = ValnoZoTVApp.radioChannelList.get(mChannelIndex);
			mRadioListItem = mRadioChannelListItem.playlist.get(mRadioIndex);
			radioItem.name = mRadioListItem.title;
			// Playlist images are relative paths, so they are prefixed with the server URL; live
			// channel thumbs are used as they are.
			radioItem.thumb = ValnoZoTVConstant.KHMER_LIVE_TV_SERVER_URL + mRadioListItem.image;
			radioItem.url = mRadioListItem.location;
			Assert.assertTrue(mRadioChannelListItem != null);
			Assert.assertTrue(mRadioListItem != null);
		}
		
        setContentView(R.layout.radio_play);

        // Reattach only when the player is busy with this exact item; otherwise the current
        // playback is dropped and the new item is started.
        if ( ValnoZoTVRadioNativePlayer.getInstance(this).isPlaying() && ValnoZoTVApp.radioItem.equals(radioItem) ) {
            initUIComponents(); //init UI components
            mNativePlayer = ValnoZoTVRadioNativePlayer.getInstance(this).getPlayer();
            mNativePlayer.setOnPreparedListener(mRadioPreparedListener);
            mNativePlayer.setOnErrorListener(mRadioErrorListener);
            mNativePlayer.setOnBufferingUpdateListener(mRadioBufferingUpdateListener);
            // The player is already prepared and will not fire onPrepared again, so the listener
            // is called by hand to set the seek bar and notification.
            mRadioPreparedListener.onPrepared(mNativePlayer);
        } else {
        	// The shared item is updated before initUIComponents, which reads its thumb and name.
        	ValnoZoTVApp.radioItem.name = radioItem.name;
        	ValnoZoTVApp.radioItem.thumb = radioItem.thumb;
        	ValnoZoTVApp.radioItem.url = radioItem.url;
            initUIComponents(); //init UI components
            // stop() pauses and stops whatever was playing, so that start() below finds the player
            // not playing and launches the new url.
            stop();
        }
        
        // Create the adView
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        // Lookup the ad holder layout
        LinearLayout layout = (LinearLayout)findViewById(R.id.adMobHolder);
        // Add the adView to it
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = ValnoZoTVApp.getAdMobAdRequest();
        adView.loadAd(adRequest);
        
        // When reattached, start() only swaps the buttons, because the player is already playing.
        start();
        onUpdateUI();
    }

    /**
     * Must run after setContentView. Each mode removes the other mode's layout from the parent and
     * looks up only its own views, so mTVTime is null for playlist radio and the seek and time
     * views are null for live radio; onUpdateUI branches on the same flag.
     */
    private void initUIComponents() {
        //LinearLayout
        mLLRadio = (LinearLayout)findViewById(R.id.llRadio);
        mLLLiveRadio = (LinearLayout)findViewById(R.id.llLiveRadio);
        mLLControl = (LinearLayout)findViewById(R.id.llControl);
        mLLSeek = (LinearLayout)findViewById(R.id.llSeek);
		//Button
        mBtnPlay = (Button)findViewById(R.id.btnPlay);
		mBtnPlay.setOnClickListener(onPlayClickListener);
		mBtnPause = (Button)findViewById(R.id.btnPause);
		// Pause is hidden until start() or play() shows it.
		mBtnPause.setVisibility(View.GONE);
		mBtnPause.setOnClickListener(onPauseClickListener);
		//check live radio
		if (mIsLiveRadio) {
			((ViewGroup)mLLRadio.getParent()).removeView(mLLRadio);
			// Live streams have no fixed length, so the seek row is hidden and only the elapsed
			// time is shown.
			mLLSeek.setVisibility(View.GONE);
			mLLLiveRadio.setVisibility(View.VISIBLE);
			mTVTime = (TextView)findViewById(R.id.tvTime);
            mWIVThumb = (WebImageView)findViewById(R.id.ivThumb);
            //TextView
            mTVDescription = (TextView)findViewById(R.id.tvDescription);
            Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Nokora.ttf");
            mTVDescription.setTypeface(tf);
            
    		mWIVThumb.setWebImagePath(ValnoZoTVApp.radioItem.thumb);
		} else {
			((ViewGroup)mLLRadio.getParent()).removeView(mLLLiveRadio);
			// Playlist mode keeps the thumb, description and the seek bar with played and total
			// time.
			mLLRadio.setVisibility(View.VISIBLE);
	        //ImageView
	        mWIVThumb = (WebImageView)findViewById(R.id.ivThumb);
            //TextView
            mTVDescription = (TextView)findViewById(R.id.tvDescription);
            Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Nokora.ttf");
            mTVDescription.setTypeface(tf);
            
    		mWIVThumb.setWebImagePath(ValnoZoTVApp.radioItem.thumb);
			//SeekBar
	        mSBPosition = (SeekBar)findViewById(R.id.sbPosition);
	        //TextView
	        mTVAllTime = (TextView)findViewById(R.id.tvAllTime);
	        mTVPlayedTime = (TextView)findViewById(R.id.tvPlayedTime);
	        //SeekBar
	        mSBPosition.setProgress(0);
	        mSBPosition.setOnSeekBarChangeListener(mRadioSeekBarChangeListener);
		}
        
        mTVDescription.setText(ValnoZoTVApp.radioItem.name);
        onUpdateUI();
    }

    @Override
    public void onDestroy() {
    	//release radio player
        ValnoZoTVRadioNativePlayer.getInstance(this).resetMediaPlayer();
        // Destroy the AdView.
        if (adView != null) {
          // The ad view is torn down here; the radio player is reset first, so playback stops when
          // this screen is destroyed.
          adView.removeAllViews();
          adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * May be called from MediaPlayer callbacks and from the worker thread in start(), so the
     * position is read here and handed to the UI thread through ExtendedRunnable. Any exception is
     * printed and otherwise ignored.
     */
    private void onUpdateUI() {
        try {
            final int secs = ValnoZoTVRadioNativePlayer.getInstance(this).getCurrPosition();
            runOnUiThread(new ExtendedRunnable(secs) {

                @Override
                public void run() {
                    // UI painting code goes here
                    Integer secs = (Integer)item;
                    // Seconds are turned into a Date and formatted in UTC so the clock reads as a
                    // duration: 3725 seconds gives 01:02:05.
                    Date d = new Date(secs * 1000);
                    if (mIsLiveRadio) {
                        SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss");
                        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String time = formater.format(d);
                        mTVTime.setText(time);
                    } else {
                        SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss");
                        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String time = formater.format(d);
                        mTVPlayedTime.setText(time);
                        // The total duration uses the same seconds-to-UTC formatting, and the seek
                        // bar progress is set in seconds to match the max set on prepare.
                        d = new Date(ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).getDuration() * 1000);
                        time = formater.format(d);
                        mTVAllTime.setText(time);
                        mSBPosition.setProgress(secs);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The waiting dialog is shown on the UI thread, while startPlay runs on a new thread because
     * it returns only after the player has been prepared or has failed, as the isPrepared check
     * right after it shows.
     */
    private void start() {
		//set Button visibility
		mBtnPlay.setVisibility(View.GONE);
		mBtnPause.setVisibility(View.VISIBLE);
		//play
        if (!ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPlaying()) { // it's not playing, play it.
        	Utils.showWaitingDlg(ValnoZoTV_RadioPlay.this);
        	Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					mNativePlayer = ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).startPlay(ValnoZoTVApp.radioItem);
			        mNativePlayer.setOnPreparedListener(mRadioPreparedListener);
			        mNativePlayer.setOnErrorListener(mRadioErrorListener);
			        mNativePlayer.setOnBufferingUpdateListener(mRadioBufferingUpdateListener);
			        // If preparation failed, the error listener runs so the dialog closes and the
			        // notification is removed.
			        if (ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPrepared()) {
			            mRadioPreparedListener.onPrepared(mNativePlayer);
			        } else {
			        	mRadioErrorListener.onError(mNativePlayer, 0, 0);
			        }
		            onUpdateUI();
				}
			});
        	t.start();
        }
    }

    /**
     * Does nothing until the player is prepared, so taps during loading or after a failure are
     * ignored.
     */
    private void play() {
        if (ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPrepared()) {
    		//set Button visibility
    		mBtnPlay.setVisibility(View.GONE);
    		mBtnPause.setVisibility(View.VISIBLE);
            if (!ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPlaying()) { // it's not playing, play it.
            	ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).resumePlay();
            }
            onUpdateUI();
        }
    }

    /**
     * Like play(), acts only on a prepared player; buttons are swapped even if the player was
     * already paused.
     */
    private void pause() {
        if (ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPrepared()) {
    		//set Button visibility
    		mBtnPlay.setVisibility(View.VISIBLE);
    		mBtnPause.setVisibility(View.GONE);
            if (ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).isPlaying()) { // it's playing, pause it.
            	ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).pausePlay();
            }
            onUpdateUI();
        }
    }

    private void stop() {
    	// pause() leaves the Play button visible; start() in onCreate then swaps it back to Pause.
    	pause(); // pause first, then stop
    	ValnoZoTVRadioNativePlayer.getInstance(ValnoZoTV_RadioPlay.this).stopPlay();
        onUpdateUI();
    }
}
