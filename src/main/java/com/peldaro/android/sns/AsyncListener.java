/*
 * Hooks a caller supplies so posting code can show and hide a waiting indicator.
 */
package com.peldaro.android.sns;

public interface AsyncListener {
	public void showWaitingDlg();
	public void hideWaitingDlg();
}
