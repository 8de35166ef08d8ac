/*
 * Shows a VideoView, a channel title and logo, and the channel bar. onChannelSelected stops the
 * current stream, looks up the item in ValnoZoTVApp.tvList and calls start, which shows a waiting
 * dialog, stops the radio player and loads the stream. The dialog closes when the stream is
 * prepared or fails. Landscape hides the title, the bar and the system bars, and onPause and
 * onResume stop and restart the current item.
 */
package tv.valnozo.app.android.livetv;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldaro.android.util.Utils;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.R;
import tv.valnozo.app.android.radio.ValnoZoTVRadioNativePlayer;

/**
 * Plays one channel from ValnoZoTVApp.tvList. The channel bar switches channels without leaving
 * this screen.
 */
public class ValnoZoTV_TVPlay extends Activity implements IChannelSelectedListener{ 

	/**
	 * Intent extra key for the channel's position in ValnoZoTVApp.tvList.
	 */
	public static final String INTENT_PARM_TV_INDEX = "tv_index";
	private LinearLayout mLLRoot;
	private FrameLayout mFlTitle;
	private VideoView mVideoView;
	private TextView mTVChanTitle;
	private ImageView mIVChanLogo;
	
	private int mTVindex;
    private ValnoZoTV_TVListItem item;
    protected ValnoZoTV_TVChannelsBar mTabBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle extra = getIntent().getExtras();
        // Without extras or without this key the index stays 0, so the first channel plays.
        if(extra != null){
        	mTVindex = extra.getInt(INTENT_PARM_TV_INDEX);
        }   
        
        
        // The layout must be set before initUIComponents looks up views and before the first
        // channel starts.
        setContentView(R.layout.tv_play);
        initUIComponents();
        // On first launch start runs here and again from onResume, since onResume follows
        // onCreate.
        onChannelSelected(mTVindex);
    }
    
    @Override
    public void onChannelSelected(int channelID) {
    	// Stopping first keeps the old stream from running while the new URI loads.
    	stop();
    	item = ValnoZoTVApp.tvList.get(channelID);
    	Assert.assertTrue(item != null);
    	start();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	orientationChanged();
    }
    
    private void orientationChanged(){
    	// Landscape gives the video the whole screen by hiding the title, the channel bar, and the
    	// status and navigation bars; portrait restores them.
    	if(!Utils.isPortraitScreen(this)){
    		mFlTitle.setVisibility(View.GONE);
    		mTabBar.setVisibility(View.GONE);
    		hideStatusBar();
    	}  
    	else{
    		mFlTitle.setVisibility(View.VISIBLE);
    		mTabBar.setVisibility(View.VISIBLE);
    		showStatusBar();
    	}
    }
 
 
 
  private void hideStatusBar(){ 
	 WindowManager.LayoutParams attrs = getWindow().getAttributes();
	 attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	 getWindow().setAttributes(attrs);
	 
	  // Hiding the navigation bar needs the system UI flags added in API 14.
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	           View decorView = getWindow().getDecorView();
	           int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
	           decorView.setSystemUiVisibility(uiOptions);
	      }
  }
  
  private void showStatusBar(){ 
	  WindowManager.LayoutParams attrs = getWindow().getAttributes();
	  attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	  getWindow().setAttributes(attrs);
	  
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
           View decorView = getWindow().getDecorView();
           int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE ;
           decorView.setSystemUiVisibility(uiOptions);
      }
  }
    
    
    /**Initialize UI Components**/
    private void initUIComponents(){
    	
    	mLLRoot = (LinearLayout)findViewById(R.id.llRoot);
    	mFlTitle = (FrameLayout) findViewById(R.id.flTitle);
    	
    	mVideoView = (VideoView) findViewById(R.id.svVideoPlayer);
    	
    	mTVChanTitle = (TextView) findViewById(R.id.tvChanTitle);
    	mIVChanLogo = (ImageView) findViewById(R.id.ivChanLogo);
    	
    	// Registering here makes icon taps switch channels within this activity.
    	mTabBar = (ValnoZoTV_TVChannelsBar) findViewById(R.id.tabBar);
    	mTabBar.setOnChannelSelectedListener(this);
    	
    	orientationChanged();
    }
    
    
    
	@Override
    public void onResume() {
            super.onResume();
            // onCreate sets item before this first runs, so start always has a channel.
            start();
    }
    
    @Override
    public void onPause() {
            super.onPause();
            stop();
    }
    
    
    private MediaPlayer.OnPreparedListener mMediaPreparedListener = new MediaPlayer.OnPreparedListener() {
    	
    	@Override
    	public void onPrepared(MediaPlayer player) {
    		// Playback begins only after preparation, and the dialog shown in start closes at the
    		// same moment.
    		Utils.hideWaitingDialog();
    		player.start();
    	}
    };
    
    private MediaPlayer.OnErrorListener mMediaErrorListener = new MediaPlayer.OnErrorListener() {
    	
    	@Override
    	public boolean onError(MediaPlayer player, int what, int extra) {
    		// A stream that fails to load closes the waiting dialog too. Returning false lets the
    		// video view report the error.
    		Utils.hideWaitingDialog();
    		return false;
    	}
    };
    
    
    private void start(){
    	
    	mTVChanTitle.setText(item.name);
    	// A channel whose tag is still null gets its logo cleared.
    	mIVChanLogo.setImageBitmap((Bitmap)item.tag);
    	
    	Utils.showWaitingDlg(this);
    	// Radio playback is stopped before the video stream loads.
    	ValnoZoTVRadioNativePlayer.getInstance(this).stopPlay();
    	
    	/*HLS stream on newer devices, RTSP otherwise*/ 
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)    			
        	mVideoView.setVideoURI(Uri.parse(item.urlM3U8));
        else
        	mVideoView.setVideoURI(Uri.parse(item.url));
        
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(mMediaPreparedListener);
        mVideoView.setOnErrorListener(mMediaErrorListener);
    }
    
    
	private void stop(){
        // stopPlayback releases the player, so start sets the video URI again each time it runs.
        mVideoView.stopPlayback();
    }
	
	 
}
