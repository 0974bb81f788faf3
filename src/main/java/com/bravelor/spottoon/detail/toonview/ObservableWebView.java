/*
 * Extends WebView only to forward each new scroll offset to one listener, after the view has
 * updated its own scroll state.
 */
package com.bravelor.spottoon.detail.toonview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports every scroll to its OnScrollChangedCallback.
 */
public class ObservableWebView extends WebView {

	public interface OnScrollChangedCallback {
		// l and t are the new horizontal and vertical scroll offsets.
		void onScroll(int l, int t);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback = null;

	/**
	 * The only constructor takes attributes, matching inflation from a layout.
	 */
	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One callback is held; a new one replaces the old and null stops the reports.
	 */
	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}
}
