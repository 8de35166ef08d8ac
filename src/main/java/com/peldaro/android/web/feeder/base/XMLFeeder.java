/*
 * Fetches a URL with a plain GET and parses the body into a DOM Document. The blocking path runs
 * on the calling thread. The listener path starts a new thread per request, carries the listener
 * and tag in an XMLFeederTag, and posts the outcome to the main looper. ImageFeeder also uses
 * open, so its timeouts and status rule apply to images too.
 */
package com.peldaro.android.web.feeder.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldaro.android.web.cache.WebCacheConstant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Fetches XML documents over HTTP, either at once or on a worker thread with a callback.
 */
public class XMLFeeder {
	public static final XMLFeeder FEEDER = new XMLFeeder();

	/**
	 * Without a listener, fetches and parses at once and returns the Document, or null on any
	 * failure. With one, returns null and later calls onSuccess (result is the Document) or
	 * onFailed on the main thread; item.tag is the given tag. useCache is not used.
	 */
	public Document getResponseForGetMethod(Context context, final URL url, HttpFeederListener listener, Object tag, boolean useCache) {
		// A null listener selects the blocking path, which does network I/O on the caller's
		// thread, so it must not be called from the main thread.
		if (listener == null) {
			try {
				return fetch(url);
			} catch (Exception e) {
				Log.w(WebCacheConstant.WEB_CACHE_MODULE_NAME, "fetch failed: " + url, e);
				return null;
			}
		}
		// A new thread per call means requests are not queued and their number is not limited.
		final XMLFeederTag feederTag = new XMLFeederTag(listener, tag);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpQueueItem item = new HttpQueueItem();
				item.tag = feederTag.tag;
				try {
					item.result = fetch(url);
				} catch (Exception e) {
					Log.w(WebCacheConstant.WEB_CACHE_MODULE_NAME, "fetch failed: " + url, e);
				}
				// fetch returns a Document or throws, so a null result is a failure.
				final boolean success = item.result != null;
				// The outcome goes through the main looper so listeners can touch views; on
				// failure item.result stays null, and onFailed gets only the tag.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success)
							feederTag.listener.onSuccess(item);
						else
							feederTag.listener.onFailed(item);
					}
				});
			}
		}).start();
		// The listener path always returns null here; the Document arrives later as item.result.
		return null;
	}

	private static Document fetch(URL url) throws Exception {
		InputStream in = open(url);
		try {
			// A fresh factory and builder on each call, so no parser is shared between threads.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Opens a GET request; a status other than 2xx throws IOException.
	 */
	static InputStream open(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 15 s to connect and 30 s for each read; a timeout reaches the caller as an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		// Integer division keeps only the status class: 204 / 100 is 2 and passes, while 304 / 100
		// is 3 and throws.
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * The text content of the child at index.
	 */
	public static String getNodeValue(NodeList nodes, int index) {
		// An index past the end makes item return null, so this line then throws
		// NullPointerException.
		return nodes.item(index).getTextContent();
	}
}
