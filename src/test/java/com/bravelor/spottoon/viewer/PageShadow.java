/*
 * Robolectric shadow for WebView that records the url and body given to postUrl instead of loading
 * them, returns a content height set by the test, and keeps the scale fixed at 1.
 */
package com.bravelor.spottoon.viewer;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A web view that keeps what was posted to it and has a page of the height a test gives. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
	String postedUrl;
	byte[] postedData;
	/**
	 * Stays 0 until a test sets it.
	 */
	int contentHeight;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}

	@Implementation
	protected int getContentHeight() {
		return contentHeight;
	}

	@Implementation
	protected float getScale() {
		return 1f;
	}
}
