/*
 * Holds one constant that keeps the feeders' log lines under a single tag.
 */
package com.peldaro.android.web.cache;

public final class WebCacheConstant {
	// Log tag for the web feeders and the parsers that use them.
	public static final String WEB_CACHE_MODULE_NAME = "WebCache";
}
