/*
 * Callback pair reporting an API call's data, or its failure code and message.
 */
package tv.valnozo.app.android.common;

public interface ValnoZoTVApiListener {
	public void onSuccess(Object data);

	public void onFailed(int code, String message);
}
