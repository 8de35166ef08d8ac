/*
 * Callback pair for XMLFeeder's asynchronous fetch; exactly one of the two methods runs for each
 * request.
 */
package com.peldaro.android.web.feeder.base;

/**
 * Receives the outcome of a feeder request on the main thread.
 */
public interface HttpFeederListener {
	public void onSuccess(HttpQueueItem item);
	public void onFailed(HttpQueueItem item);
}
