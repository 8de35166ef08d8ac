/*
 * Stand-in for the Google Mobile Ads banner view (the ad service is not rebuilt here).
 * It is an empty view group: loading an ad shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	/**
	 * The ID is discarded here. The library's AdView keeps it for loading and allows setting it
	 * only once.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
