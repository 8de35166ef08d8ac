/*
 * A plain holder that XMLFeeder fills on its worker thread and then hands to the listener.
 */
package com.peldaro.android.web.feeder.base;

/**
 * One finished request: result is the feeder's output, tag the caller's own tag.
 */
public class HttpQueueItem {
	public Object result;
	public Object tag;
}
