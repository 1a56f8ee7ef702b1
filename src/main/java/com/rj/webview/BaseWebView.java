/*
 * Sets up every instance of this WebView subclass the same way during construction: a transparent
 * background, JavaScript that may open new windows, DOM storage, an app cache of up to 8 MB, file
 * access, network-only loading, no saved passwords, and a user agent with a client marker from the
 * widget config appended.
 */
package com.rj.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rj.rjwidget.config.RjwidgetConfig;

/** 
 * @Description: webview的基类
 */

public class BaseWebView extends WebView{

	private final String TAG = "BaseWebView";
	public BaseWebView(Context context) {
		super(context);
		// Both constructors go through setWebView, so a view inflated from XML and one built in
		// code get identical settings.
		setWebView(this);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebView(this);
	}
	
	private void setWebView(WebView webview){
		if(webview !=null){
			webview.setBackgroundColor(0);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportMultipleWindows(true);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setAppCacheEnabled(true);
			// 1024*1024*8 bytes is 8 MB.
			webview.getSettings().setAppCacheMaxSize(1024*1024*8);
			webview.getSettings().setAllowFileAccess(true);
			// 设置缓存模式,缓存策略  
			// LOAD_NO_CACHE 总是加载网络资源，如果本地有缓存也不从缓存中加载
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
			webview.getSettings().setSavePassword(false);  
			
			// The marker is appended after a space, so the platform's default agent string is kept
			// in front of it.
			String UA = webview.getSettings().getUserAgentString() + " " + RjwidgetConfig.RJ_WISP_CLIENT;
			webview.getSettings().setUserAgentString(UA);
		}
	}

}
