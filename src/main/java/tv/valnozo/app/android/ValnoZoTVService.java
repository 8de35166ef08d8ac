/*
 * An unbound service whose only job is the ongoing playback notification. onCreate sets the static
 * APP and, from Android O on, creates the low-importance channel the notification needs.
 * showNotification posts or replaces the notification under one fixed id, and onDestroy removes it
 * before clearing APP. Other code reaches the running service through APP, which is null whenever
 * the service is not running.
 */
package tv.valnozo.app.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import tv.valnozo.app.android.radio.ValnoZoTV_RadioItem;
import tv.valnozo.app.android.radio.ValnoZoTV_RadioPlay;

/**
 * Shows the ongoing notification while the radio plays. APP is set while the service runs.
 */
public class ValnoZoTVService extends Service {
	public static ValnoZoTVService APP;

	/**
	 * This is the only status with its own title; any other value shows the app name.
	 */
	public static final int NOTIFICATION_STATUS_RADIO_PLAYING = 1;

	/**
	 * With one fixed id, each showNotification call replaces the previous notification instead of
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "radio";

	@Override
	public void onCreate() {
		super.onCreate();
		APP = this;
		// Channels exist only from Android O on; creating a channel with an existing id only
		// updates it, so repeated onCreate calls still leave one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public void onDestroy() {
		removeNotification();
		APP = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	/**
	 * Tapping the notification reopens the player with the same item.
	 */
	public void showNotification(int status, ValnoZoTV_RadioItem radioItem, boolean isLiveRadio, int channelIndex, int radioIndex) {
		Intent intent = new Intent(this, ValnoZoTV_RadioPlay.class);
		intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_IS_LIVE_RADIO, isLiveRadio);
		intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_CHANNEL_INDEX, channelIndex);
		intent.putExtra(ValnoZoTV_RadioPlay.INTENT_PARM_RADIO_INDEX, radioIndex);
		// Needed to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 on every call together with FLAG_UPDATE_CURRENT reuses one pending intent
		// that carries the latest extras, so a tap opens the most recent item. Apps targeting
		// Android 12 or later must set a mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The constructor that takes a channel id exists only from Android O on; older versions
		// use the plain builder.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		// setOngoing keeps the user from swiping the notification away, so it stays until
		// removeNotification or onDestroy.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(status == NOTIFICATION_STATUS_RADIO_PLAYING ? R.string.notification_playing : R.string.app_name))
				.setContentText(radioItem.name)
				.setOngoing(true)
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void removeNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
