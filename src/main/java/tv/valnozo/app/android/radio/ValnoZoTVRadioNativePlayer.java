/*
 * Wraps one MediaPlayer in a process-wide singleton that streams a radio item's url. startPlay
 * stops any current stream, prepares the player synchronously from the item, starts it and
 * registers a call-state listener. stopPlay unregisters that listener and resets the player.
 * isPrepared records whether the player holds a prepared source, and it guards stop and the
 * duration and position getters. During a call the listener pauses the stream and resumes it
 * afterwards, but only when it did the pausing. Pausing, resuming and stopping each clear the
 * service notification when the service exists.
 */
package tv.valnozo.app.android.radio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import junit.framework.Assert;

import tv.valnozo.app.android.ValnoZoTVApp;
import tv.valnozo.app.android.ValnoZoTVService;
import tv.valnozo.app.android.R;

public class ValnoZoTVRadioNativePlayer {
	
	/**
	 * Created on the first getInstance call and never replaced, so the Context passed then is kept
	 * for every later use.
	 */
	static private ValnoZoTVRadioNativePlayer radioPlayer = null;
	private boolean isPrepared = false;
	private boolean wasPlayingBeforePhone = false;
	private ValnoZoTV_RadioItem mRadioItem;

	/**
	 * resetMediaPlayer releases this object and swaps in a new one, so a MediaPlayer handed out
	 * earlier by startPlay or getPlayer is no longer the active one.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private Context mContext;
	
	static public ValnoZoTVRadioNativePlayer getInstance(Context context) {
		if ( null == radioPlayer ) {
			radioPlayer = new ValnoZoTVRadioNativePlayer(context);
		}
		return radioPlayer;
	}
	
	private ValnoZoTVRadioNativePlayer(Context context) {
		this.mContext = context;
	}
	
	public void resetMediaPlayer() {
		this.stopPlay();
		
		this.mPlayer.reset();
		this.mPlayer.release();
		this.mPlayer = new MediaPlayer();
		
		this.isPrepared = false;
	}

	public MediaPlayer startPlay(ValnoZoTV_RadioItem radioItem) {
		ValnoZoTVApp.APP.ensureServiceMode();

		this.stopPlay();
		
		Assert.assertTrue(null != radioItem);
		
		this.mRadioItem = radioItem;
		
		// stopPlay just above normally clears isPrepared, so this branch re-prepares from the
		// item's url on each call, and prepare blocks until the stream is ready.
		if ( !isPrepared ) {
			try {
			    this.mPlayer.reset();
			    this.mPlayer.setDataSource(this.mRadioItem.url);
			    this.mPlayer.prepare();
			    isPrepared = true;
			} catch (Exception e) {
				// A failure is shown as a toast only when the context is an Activity. isPrepared
				// stays false, and start below is still attempted, with its own failure handled
				// the same way.
				if (this.mContext instanceof Activity) {
					((Activity)this.mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, R.string.radio_playing_failed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
		
		try {
			this.mPlayer.start();
			
			// check if phone call
			TelephonyManager mgr = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if ( mgr != null ) {
		        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			if (this.mContext instanceof Activity) {
				((Activity)this.mContext).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, R.string.radio_playing_failed, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		return this.mPlayer;
	}
	
	public boolean isPrepared() {
		return isPrepared;
	}
	
	public void resumePlay() {
		if ( !this.mPlayer.isPlaying() ) {
			this.mPlayer.start();
		}
		
		// remove notifications
		if ( ValnoZoTVService.APP != null ) {
			ValnoZoTVService.APP.removeNotification();
		}
	}
	
	public void pausePlay() {
		if ( this.mPlayer.isPlaying() ) {
			this.mPlayer.pause();
		}
		
		// remove notifications
		if ( ValnoZoTVService.APP != null ) {
			ValnoZoTVService.APP.removeNotification();
		}
	}
	
	public void stopPlay() {
		try {
			TelephonyManager mgr = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if ( mgr != null ) {
		        // LISTEN_NONE unregisters the listener, so calls no longer pause or resume a
		        // stopped stream.
		        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
		}
		
		try {
			// stop is called only on a prepared player. reset then returns the player to idle so
			// the next startPlay can set a new data source.
			if ( isPrepared ) {
				this.mPlayer.stop();
			}
			this.mPlayer.reset();
			isPrepared = false;
		} catch ( Exception e ) {
			
		}
		
		// remove notifications
		if ( ValnoZoTVService.APP != null ) {
			ValnoZoTVService.APP.removeNotification();
		}
	}
	
	public boolean isPlaying() {
		return this.mPlayer.isPlaying();		
	}
	
	public int getDuration() {
		// MediaPlayer reports milliseconds, and dividing gives whole seconds, so 125500 ms becomes
		// 125. The result is 0 while nothing is prepared.
		return isPrepared ? this.mPlayer.getDuration() / 1000 : 0;
	}
	
	public int getCurrPosition() {
		return isPrepared ? this.mPlayer.getCurrentPosition() / 1000 : 0;
	}
	
	public MediaPlayer getPlayer() {
		return this.mPlayer;
	}
	
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {

            // Ringing and off-hook each pause only a playing stream and set the flag. When a ring
            // is followed by off-hook, the second event finds the stream already paused and leaves
            // the flag set, so idle still resumes the stream once and clears the flag.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
            	if ( ValnoZoTVRadioNativePlayer.this.isPlaying() ) {
            		wasPlayingBeforePhone = true;
            		ValnoZoTVRadioNativePlayer.this.pausePlay();
            	}
            } 
            else if (state == TelephonyManager.CALL_STATE_IDLE) {
		        if (wasPlayingBeforePhone) {
		        	wasPlayingBeforePhone = false;
		        	ValnoZoTVRadioNativePlayer.this.resumePlay();
		        }

            } 
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            	if ( ValnoZoTVRadioNativePlayer.this.isPlaying() ) {
            		wasPlayingBeforePhone = true;
            		ValnoZoTVRadioNativePlayer.this.pausePlay();
            	}
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
