/*
 * Downloads an image over HTTP through XMLFeeder.open, decodes it with BitmapFactory, and can keep
 * the result in a process-wide map keyed by URL. The single FEEDER instance is shared across
 * threads, and mCache is guarded by its own lock.
 */
package com.peldaro.android.web.feeder.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches and decodes images, blocking; call it off the main thread.
 */
public class ImageFeeder {
	public static final ImageFeeder FEEDER = new ImageFeeder();

	// Decoded images kept in memory, by URL.
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	/**
	 * Returns the image at url, scaled to width x height where they are not -1. With
	 * keepInMemory the decoded image is kept, and later calls for the same url do not fetch it
	 * again. Throws on an HTTP or I/O error or data that does not decode. listener and tag are
	 * not used.
	 */
	public Bitmap getImage(Context context, String url, int width, int height, boolean keepInMemory,
			HttpFeederListener listener, Object tag) throws IOException {
		Bitmap bmp;
		// The lock covers only the map lookup and the put, not the download, so two threads asking
		// for the same uncached URL both fetch it, and the later put wins.
		synchronized (mCache) {
			bmp = mCache.get(url);
		}
		if (bmp == null) {
			InputStream in = XMLFeeder.open(new URL(url));
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
			if (bmp == null)
				throw new IOException("cannot decode image: " + url);
			if (keepInMemory) {
				synchronized (mCache) {
					mCache.put(url, bmp);
				}
			}
		}
		// Scaling happens on every call, cached or not, and a side left at -1 keeps its size. For
		// example, a 400x300 image with width 200 and height -1 becomes 200x300, so the aspect
		// ratio is not kept.
		if (width != -1 || height != -1)
			bmp = Bitmap.createScaledBitmap(bmp, width == -1 ? bmp.getWidth() : width,
					height == -1 ? bmp.getHeight() : height, true);
		return bmp;
	}
}
