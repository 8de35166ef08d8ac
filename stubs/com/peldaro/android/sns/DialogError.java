// Stand-in for the old Facebook Android SDK's DialogError (sign-in web dialogs): a page that
// failed to load.
package com.peldaro.android.sns;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Takes only a message, unlike the SDK's, which also keeps an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
