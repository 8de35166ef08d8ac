/*
 * Shows a remote image in a frame that stacks an ImageView under a centred spinner, which starts
 * hidden. setWebImagePath clears the image, shows the spinner and fetches through
 * ImageFeeder.FEEDER on a new thread. It then posts the result to the main looper, where mPath
 * decides whether the answer is still wanted. It must be called on the UI thread, because it
 * touches the views directly.
 */
package com.peldaro.android.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldaro.android.web.feeder.base.ImageFeeder;

/**
 * An image loaded from a URL, with a spinner until it arrives.
 */
public class WebImageView extends FrameLayout {
	private ImageView mImage;
	private ProgressBar mProgress;
	private String mPath;

	/**
	 * Only this constructor is defined, so the view is created from a layout or with an
	 * AttributeSet; the children are built here in code.
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImage = new ImageView(context);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Loads the image off the main thread. On failure the spinner hides and the image stays
	 * empty. Only the latest path is shown.
	 */
	public void setWebImagePath(final String url) {
		mPath = url;
		mImage.setImageDrawable(null);
		mProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					// -1 for both width and height keeps the decoded size, and keepInMemory true
					// lets later requests for the same URL skip the fetch. Any exception,
					// including a failed decode, leaves bmp null.
					bmp = ImageFeeder.FEEDER.getImage(getContext(), url, -1, -1, true, null, null);
				} catch (Exception e) {}
				final Bitmap result = bmp;
				// Views may only be changed on the main thread, so the result is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url != mPath)
							return; // a later call replaced this one
						mProgress.setVisibility(View.GONE);
						if (result != null)
							mImage.setImageBitmap(result);
					}
				});
			}
		}).start();
	}
}
