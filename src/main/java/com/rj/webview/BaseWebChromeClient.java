package com.rj.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * @Description: WebChromeClient的基类。Subclasses are anonymous classes inside the views that own
 * the WebView and use those views' members unqualified, so this class declares no members of its
 * own.
 */
public class BaseWebChromeClient extends WebChromeClient {

	/**
	 * The context is accepted for subclasses' constructor calls but is not kept.
	 */
	public BaseWebChromeClient(Context context) {
		super();
	}
}
