/*
 * Small UI helpers: one app-wide spinner dialog held in a static field, and a check for portrait
 * orientation. showWaitingDlg and hideWaitingDialog must run on the UI thread, because they create
 * and dismiss a dialog.
 */
package com.peldaro.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;

public class Utils {
	// The waiting dialog on screen, if any.
	private static ProgressDialog sWaitingDlg;

	/**
	 * Shows an indeterminate spinner dialog and returns it. A dialog still up from an earlier
	 * call is dismissed first.
	 */
	public static ProgressDialog showWaitingDlg(Context context) {
		// Closing the old dialog first keeps at most one spinner open through this class.
		hideWaitingDialog();
		sWaitingDlg = ProgressDialog.show(context, null, "Please wait...", true);
		return sWaitingDlg;
	}

	public static void hideWaitingDialog() {
		if (sWaitingDlg != null) {
			try {
				sWaitingDlg.dismiss();
			} catch (Exception e) {
				// its window is already gone
			}
			// The field is cleared even when dismiss threw, so a second hide does nothing.
			sWaitingDlg = null;
		}
	}

	public static boolean isPortraitScreen(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
