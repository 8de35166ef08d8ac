// Stand-in for the old Facebook Android SDK's FacebookError (Facebook sign-in): an error answer.
package com.peldaro.android.sns;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only a message; the SDK's also carries an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
