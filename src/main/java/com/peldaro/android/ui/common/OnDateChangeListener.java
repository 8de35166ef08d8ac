/*
 * Callback notified of a date change, which is passed as a single long value.
 */
package com.peldaro.android.ui.common;

public interface OnDateChangeListener {
	public void onDateChangeListener( long mills );
}
