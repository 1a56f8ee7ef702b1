/*
 * Supplies a BaseWebView and tells the base when it is scrolled to its top or bottom.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;

import com.rj.webview.BaseWebView;

/**
 * 可下拉刷新的WebView
 */
public class PullToRefreshWebView extends PullToRefreshBase<BaseWebView> {

	public PullToRefreshWebView(Context context) {
		super(context, null, 0);
	}

	@Override
	protected BaseWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new BaseWebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean isReadyForPullUp() {
		BaseWebView webView = getRefreshableView();
		// getContentHeight is in page units, so multiplying by the scale gives pixels. With 500 at
		// scale 2.0 and an 800 px view, pull-up is ready from scrollY 200. Content shorter than
		// the view is always ready.
		float contentHeight = webView.getContentHeight() * webView.getScale();
		return webView.getScrollY() >= Math.floor(contentHeight) - webView.getHeight();
	}
}
