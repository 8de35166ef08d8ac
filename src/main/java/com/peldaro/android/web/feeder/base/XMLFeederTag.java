/*
 * Pairs an asynchronous request's listener with the caller's tag, so both reach the worker thread
 * as one final object.
 */
package com.peldaro.android.web.feeder.base;

/**
 * The listener and caller's tag that travel with a request through the worker thread.
 */
public class XMLFeederTag {
	public HttpFeederListener listener;
	public Object tag;

	public XMLFeederTag(HttpFeederListener listener, Object tag) {
		this.listener = listener;
		this.tag = tag;
	}
}
