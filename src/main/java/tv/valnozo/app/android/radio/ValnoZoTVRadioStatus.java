/*
 * Three playback states: nothing loaded, playing, paused.
 */
package tv.valnozo.app.android.radio;

public enum ValnoZoTVRadioStatus {
	RADIO_NONE,		
	RADIO_PLAY,
	RADIO_PAUSE
}
