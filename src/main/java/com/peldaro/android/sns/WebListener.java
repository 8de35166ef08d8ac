/*
 * Callbacks for a web request's outcome: completion with response text, an error, a dialog error
 * or cancellation.
 */
package com.peldaro.android.sns;

public interface WebListener {
	void onComplete( String response );
	void onError( String e );
	
	void onDialogError( DialogError dialogError );
	
	void onCancel();
}
