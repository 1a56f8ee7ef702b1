package com.rj.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * @Description: WebViewClient的基类。
 * Subclasses are anonymous classes inside the views that own the WebView and use those views'
 * members unqualified, so this class declares no fields or methods of its own.
 */
public class BaseWebViewClient extends WebViewClient {

	/**
	 * The context argument is not stored or used here.
	 */
	public BaseWebViewClient(Context context) {
	}
}
