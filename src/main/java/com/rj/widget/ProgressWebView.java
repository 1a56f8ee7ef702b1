/*
 * Places a title bar above a frame holding a plain BaseWebView, with a LoadingWidget on top that
 * shows both loading and error states. The web client drives a per-page error flag.
 * onReceivedError sets it and switches the widget to its error state. onPageFinished then skips
 * stopLoading so that state stays visible, and the next onPageStarted clears the flag. The
 * widget's reload action reloads the current page. When isSetTitle is on, the page title is copied
 * into the bar after each load. This class owns the static webMessage that both web layouts fill
 * when a page asks for a new window.
 */
package com.rj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rj.rjwidget.R;
import com.rj.webview.BaseWebChromeClient;
import com.rj.webview.BaseWebView;
import com.rj.webview.BaseWebViewClient;

/**
 * 包含普通WebView的线性布局。
 * 
 */
public class ProgressWebView extends LinearLayout  {

	private final String TAG = "ProgressWebView";

	private TopBar titleView;
	private BaseWebView wv;
	private LoadingWidget loadingWidget;
	private FrameLayout webViewLayout;

	private boolean isLoading = false;
	private boolean isAnimRunning = false;
	private boolean isWebViewCreated = false;
	private boolean hasProgress = true;
	/**
	 * Off by default. Only after setIsSetTitle(true) does onPageFinished replace the bar title
	 * with a non-empty document title.
	 */
	private boolean isSetTitle = false;
	private Context context;

	private String callback = "";

	private String domId = ""; // 网页元素的ID

	/**
	 * The name under which addJSInterface exposes this object to page scripts.
	 */
	private final String JS_INTERFACE_NAME = "WISP";
	private final String GRAY_BTN_NORMAL_TXT_COLOR = "#333333"; // 设置按钮的文字默认颜色为深灰色
	// 设置按钮的文字触摸状态下默认颜色为灰色
	private final String GRAY_BTN_TOUCHED_TXT_COLOR = "#555555";
	// 设置按钮文字正常颜色
	private final String BLUE_BTN_NORMAL_TXT_COLOR = "#ffffff";
	// 设置按钮的文字触摸状态颜色
	private final String BLUE_BTN_TOUCHED_TXT_COLOR = "#a1d7fa";
	/**
	 * Static, so it is shared by every instance of this class and of ProgressRefreshableWebView.
	 * Each new-window request replaces the previous message.
	 */
	public static Message webMessage = null;

	private PageLoadListener pageLoadListener;
	/**
	 * Set by onReceivedError and cleared by the next onPageStarted, so it describes only the
	 * current page load.
	 */
	private boolean isLoadErr = false;
	private LocalBroadcastManager lbmanager = null;

	/**
	 * onPageStartLoad runs from onPageStarted. onPageStopLoad runs from onPageFinished, including
	 * after a load error.
	 */
	public interface PageLoadListener {
		void onPageStartLoad();
		void onPageStopLoad();
	}

	public void setPageLoadListener(PageLoadListener listener) {
		this.pageLoadListener = listener;
	}

	public ProgressWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ProgressWebView(Context context, boolean hasProgress,
			boolean hasTitleBar) {
		super(context);
		this.context = context;
		this.hasProgress = hasProgress;
		init();
		setTitleBarVisible(hasTitleBar);
	}

	public ProgressWebView(Context context, boolean hasTitleBar) {
		this(context);
		setTitleBarVisible(hasTitleBar);
	}

	/**
	 * 初始化加载布局
	 */
	private void init() {
		lbmanager = LocalBroadcastManager.getInstance(context);
		setOrientation(LinearLayout.VERTICAL);
		webViewLayout = new FrameLayout(context);

		webViewLayout.setBackgroundColor(context.getResources().getColor(
				R.color.bg_color));

		titleView = new TopBar(context);
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(titleView, lp);
		addView(webViewLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		createWebView(); // 创建WebView

		loadingWidget = new LoadingWidget(context);
		// The empty listener makes the widget clickable, so taps on the overlay are consumed
		// instead of reaching the page beneath.
		loadingWidget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		loadingWidget.setVisibility(View.GONE);

		// Reloads whatever page wv holds. The null check covers a widget that outlives a web view
		// removed by destroyWebView.
		loadingWidget.setOnReloadListener(new LoadingWidget.OnReloadListener() {
			@Override
			public void onReload() {
				//开始点击加载再次访问网络请求加载
				if(wv!=null){
					wv.reload();
				}
			}
		});;
		
		// Added after wv, which createWebView inserts at index 0, so the widget covers the page
		// while visible.
		webViewLayout.addView(loadingWidget, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

	}

	/***
	 * 创建WebView的方法,已创建时不会重复创建
	 * 
	 **/
	@SuppressLint("SetJavaScriptEnabled")
	public void createWebView() {
		if (wv == null) {
			wv = new BaseWebView(context);
			webViewLayout.addView(wv, 0, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			wv.setWebChromeClient(new BaseWebChromeClient(context) {
				@Override
				public boolean onCreateWindow(WebView view, boolean isDialog,
						boolean isUserGesture, Message resultMsg) {
					System.out.println("progressWebView resultMsg = " + resultMsg);
					ProgressWebView.webMessage = resultMsg;
					Intent intent = new Intent("com.rj.traffic.onCreateWindow");
					lbmanager.sendBroadcast(intent);
					return true;
				}
			});
			wv.setWebViewClient(new BaseWebViewClient(context) {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// Cleared first so that an error from the previous page does not keep the
					// overlay up for this one.
					isLoadErr = false;
					startLoading(false);
					if(pageLoadListener != null){
						pageLoadListener.onPageStartLoad();
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// An error is followed by onPageFinished, and skipping stopLoading leaves the
					// error screen showing. For a failing URL the sequence is: onPageStarted shows
					// the spinner, onReceivedError sets isLoadErr and calls loadErr, then
					// onPageFinished keeps the widget visible but still notifies the listener.
					if (!isLoadErr) {
						stopLoading(false);
					}
					if(pageLoadListener != null){
						pageLoadListener.onPageStopLoad();
					}
					String title = view.getTitle();
					// Both conditions must hold: a null or empty title never overwrites the bar.
					if (!TextUtils.isEmpty(title) && isSetTitle) {
						titleView.setTitle(title);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					isLoadErr = true;
					loadingWidget.loadErr();
				}
			});
		}
		isWebViewCreated = true;
	}

	/***
	 * 销毁WebView
	 * 
	 * */
	public void destroyWebView() {
		if (wv != null) {
			// Stops the load, detaches the view, destroys it and nulls the field. After this,
			// methods using wv need createWebView first.
			wv.stopLoading();
			webViewLayout.removeView(wv);
			wv.destroy();
			wv = null;
		}
		isWebViewCreated = false;
	}

	public boolean isWebViewCreated() {
		return isWebViewCreated;
	}

	/**
	 * 加载网页(注意：如果WebView已被销毁，那么在此之前应该先调用createWebView创建WebView)
	 * 
	 * @param url
	 *            网址
	 */
	public void loadUrl(String url) {
		wv.loadUrl(url);
	}

	/** 清空Webview缓存数据 */
	public void clearView() {
		wv.loadUrl("about:blank");
		// false clears only the in-memory cache and keeps files on disk.
		wv.clearCache(false);
	}

	/** 停止网页加载 */
	public void stopLoadWeb() {
		wv.stopLoading();
	}

	/**
	 * 设置标题前景是否显示
	 * 
	 * @param isVisible
	 *            true为显示 false为隐藏
	 */
	public void setTitleBarVisible(boolean isVisible) {
		if (isVisible) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取标题前景
	 * 
	 * @see TopBar
	 * */
	public TopBar getTitleBar() {
		return titleView;
	}

	/**
	 * 设置标题背景色
	 * 
	 * @param color
	 *            背景色
	 */
	public void setTitleColor(int color) {
		titleView.setBackgroundColor(color);
	}

	/**
	 * 设置标题文字
	 * 
	 * @param text
	 *            标题文字
	 */
	public void setTitleText(String text) {
		titleView.setTitle(text);
	}

	/** 设置标题字体颜色 */
	public void setTitleTextColor(int color) {
		titleView.setTitleTextColor(color);
	}

	/**
	 * 设置标题栏点击监听
	 */
	public void setTitleBarListener(TopBar.TopBarBtnListener listener) {
		titleView.setTopBarBtnListener(listener);
	}

	/**
	 * 设置左侧按钮
	 * 
	 * @param normalBg
	 *            按钮正常背景
	 * @param touchedBg
	 *            按钮触摸背景
	 * @param btnText
	 *            显示的文字
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setLeftBtn(Drawable normalBg, Drawable touchedBg,
			String btnText, boolean canRepeatClick, boolean isGray) {
		// isGray picks the GRAY text colour pair; otherwise the BLUE pair is passed to TopBar.
		if (isGray) {
			titleView.addLeftBtn(normalBg, touchedBg, GRAY_BTN_NORMAL_TXT_COLOR,
					GRAY_BTN_TOUCHED_TXT_COLOR, btnText, canRepeatClick);
		} else {
			titleView.addLeftBtn(normalBg, touchedBg, BLUE_BTN_NORMAL_TXT_COLOR,
					BLUE_BTN_TOUCHED_TXT_COLOR, btnText, canRepeatClick);
		}
	}

	/**
	 * 设置右侧按钮
	 * 
	 * @param normalBg
	 *            按钮正常背景
	 * @param touchedBg
	 *            按钮触摸背景
	 * @param btnText
	 *            显示的文字
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setRightBtn(Drawable normalBg, Drawable touchedBg,
			String btnText, boolean canRepeatClick, boolean isGray) {
		if (isGray) {
			titleView.addRightBtn(normalBg, touchedBg,
					GRAY_BTN_NORMAL_TXT_COLOR, GRAY_BTN_TOUCHED_TXT_COLOR,
					btnText, canRepeatClick);
		} else {
			titleView.addRightBtn(normalBg, touchedBg,
					BLUE_BTN_NORMAL_TXT_COLOR, BLUE_BTN_TOUCHED_TXT_COLOR,
					btnText, canRepeatClick);
		}
	}

	/** 开始加载动画 */
	public void startLoading(boolean isAlpha) {
		Log.v(TAG, "【开始转圈圈】");
		isLoading = true;
		// With hasProgress false, only isLoading changes and the widget stays hidden.
		if (hasProgress) {			
			loadingWidget.startLoad();
			loadingWidget.setVisibility(View.VISIBLE);
		}

	}

	/** 停止加载动画 */
	public void stopLoading(boolean isAlpha) {
		Log.v(TAG, "【停止转圈圈】");
		isLoading = false;
		if (hasProgress) {	
			loadingWidget.startLoad();
			loadingWidget.setVisibility(View.GONE);
		}
	}

	/** 是否正在加载 */
	public boolean isLoading() {
		return isLoading;
	}

	/** 设置动画信号 */
	public void setAnimStat(boolean isAnimRunning) {
		this.isAnimRunning = isAnimRunning;
	}

	/** 获取动画状态 */
	public boolean isAnimation() {
		return isAnimRunning;
	}

	/** 获取WebView对象 */
	public BaseWebView getWebView() {
		return wv;
	}

	/** 设置WebView的回调标识 */
	public void setCallback(String callback) {
		this.callback = callback;
	}

	/** 获取WebView的回调标识 */
	public String getCallback() {
		return callback;
	}

	@SuppressLint("JavascriptInterface")
	public void addJSInterface() {
		// Registers this whole object under JS_INTERFACE_NAME. WebView makes a newly added
		// interface visible to scripts from the next page load onward, and wv must exist when this
		// is called.
		wv.addJavascriptInterface(this, JS_INTERFACE_NAME);
	}

	/**
	 * Read by onPageFinished after every load, so it can be changed between loads.
	 */
	public void setIsSetTitle(boolean isSetTitle){
		this.isSetTitle = isSetTitle;
	}

	/** 获取DOM元素ID */
	public String getDomId() {
		return domId;
	}

	public void setDomId(String domId) {
		this.domId = domId;
	}
}
