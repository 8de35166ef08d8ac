/*
 * Holds one process-wide MediaPlayer and plays one stream URL at a time. startPlay stops and
 * resets the player, sets the URL, prepares it synchronously and starts it. If that fails, it
 * shows a toast on the UI thread when the context is an Activity. Position and duration are passed
 * in whole seconds. Pause, resume and stop also remove the service notification when the service
 * instance exists.
 */
package tv.valnozo.app.android.livetv;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVService;
import tv.valnozo.app.android.R;

public class ValnoZoTVVideoNativePlayer {
	/*
	 * Variables
	 */
	private Context mContext;
	private String mUrl="";
	private MediaPlayer mPlayer=new MediaPlayer();
	private boolean isPrepared=false;
	private static ValnoZoTVVideoNativePlayer videoPlayer;
	
	/*
	 * Constructor 
	 */
    public static ValnoZoTVVideoNativePlayer getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed later are ignored.
        if (videoPlayer == null) {
        	ValnoZoTVVideoNativePlayer.videoPlayer = new ValnoZoTVVideoNativePlayer(context);
        }
        return ValnoZoTVVideoNativePlayer.videoPlayer;
    }

    private ValnoZoTVVideoNativePlayer(Context context) {
    	mContext=context;
    }
	/*
	 * Functions
	 */
	public MediaPlayer startPlay(String url){
		this.stopPlay();
		Assert.assertTrue(url!=null);
		mUrl=url;
		try{
			mPlayer.setDataSource(mUrl);
			// prepare() blocks the calling thread until the stream is ready or fails.
			mPlayer.prepare();
			isPrepared=true;
			mPlayer.start();
		}catch(Exception e){
			if(mContext instanceof Activity){
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext,R.string.video_playing_failed,Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		// The player is returned even when starting failed.
		return mPlayer;
	}
	
	public boolean isPrepared(){
		return isPrepared;
	}
	
	public void resumePlay(){
		if(!mPlayer.isPlaying())
			mPlayer.start();
		if(ValnoZoTVService.APP!=null)
			ValnoZoTVService.APP.removeNotification();
	}

	public void pausePlay(){
		if(mPlayer.isPlaying())
			mPlayer.pause();
		if(ValnoZoTVService.APP!=null)
			ValnoZoTVService.APP.removeNotification();
	}

	public void stopPlay(){
		try{
			mPlayer.stop();
		}catch(Exception e){
			// stop() throws after a failed prepare; reset() is accepted from any state.
		}
		// reset() returns the player to the idle state, which setDataSource in the next startPlay
		// requires.
		mPlayer.reset();
		isPrepared=false;
		if(ValnoZoTVService.APP!=null)
			ValnoZoTVService.APP.removeNotification();
	}

	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}
	
	public String getMediaUrl(){
		return mUrl;
	}
	
	public int getDuration(){
		int duration=0;
		
		if(isPrepared)
			duration=mPlayer.getDuration();
		// Milliseconds are truncated to whole seconds, so 90500 gives 90; an unprepared player
		// reports 0.
		return duration/1000;
	}

	public int getCurrPosition(){
		int pos=0;
		
		if(isPrepared)
			pos=mPlayer.getCurrentPosition();
		
		return pos/1000;
	}
	
	public void setCurrPosition(int pos){
		// Seconds become milliseconds, so 90 seeks to 90000; any value above 2147483 seconds
		// overflows the int product.
		mPlayer.seekTo(pos*1000);
	}
	
	public MediaPlayer getPlayer(){
		return mPlayer;
	}
}
