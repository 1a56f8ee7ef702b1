/*
 * Stacks a title bar above a frame that holds a pull-to-refresh web view with an inflated progress
 * overlay on top. The web view's client calls startLoading when a page starts, and stopLoading
 * plus onPullDownRefreshComplete when it finishes, so the overlay and the pull header follow page
 * loads; an optional PageLoadListener is told at both points. A request to open a new window
 * stores its message in ProgressWebView's static webMessage and sends a local broadcast for
 * another component to act on. The web view can be dropped with destroyWebView and rebuilt with
 * createWebView, and each method that touches wv needs it to exist.
 */
package com.rj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rj.rjwidget.R;
import com.rj.webview.BaseWebChromeClient;
import com.rj.webview.BaseWebView;
import com.rj.webview.BaseWebViewClient;
import com.rj.widget.pulltorefreshframework.PullToRefreshBase;
import com.rj.widget.pulltorefreshframework.PullToRefreshWebView;

/**
 * 包含PullToRefreshWebView的线性布局。
 * 
 */
public class ProgressRefreshableWebView extends LinearLayout {

	private final String TAG = "ProgressRefreshableWebView";

	private TopBar titleView;
	private PullToRefreshWebView wv;
	private RelativeLayout pgbLayout;
	private FrameLayout webViewLayout;

	private boolean isLoading = false;
	private boolean isAnimRunning = false;
	/**
	 * createWebView sets this to true even when wv already existed, and destroyWebView sets it to
	 * false.
	 */
	private boolean isWebViewCreated = false;
	/**
	 * Only the three-argument constructor can change this. When false, startLoading and
	 * stopLoading only flip isLoading and leave the overlay hidden.
	 */
	private boolean hasProgress = true;
	private Context context;

	/**
	 * callback and domId are plain holders: this class stores and returns them but never reads
	 * them.
	 */
	private String callback = "";

	private String domId = ""; // 网页元素的ID

	private final String BTN_NORMAL_TXT_COLOR = "#333333"; // 设置按钮的文字默认颜色为深灰色
	// 设置按钮的文字触摸状态下默认颜色为灰色
	private final String BTN_TOUCHED_TXT_COLOR = "#555555";

	/**
	 * May stay null; the web client checks it before each call.
	 */
	private ProgressWebView.PageLoadListener pageLoadListener;

	private LocalBroadcastManager lbmanager = null;

	public void setPageLoadListener(ProgressWebView.PageLoadListener listener) {
		this.pageLoadListener = listener;
	}

	public ProgressRefreshableWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ProgressRefreshableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ProgressRefreshableWebView(Context context, boolean hasProgress,
			boolean hasTitleBar) {
		super(context);
		this.context = context;
		this.hasProgress = hasProgress;
		init();
		setTitleBarVisible(hasTitleBar);
	}

	public ProgressRefreshableWebView(Context context, boolean hasTitleBar) {
		// Chains so init runs before titleView is touched.
		this(context);
		setTitleBarVisible(hasTitleBar);
	}

	/**
	 * 初始化加载布局
	 */
	private void init() {
		// Kept for onCreateWindow, which broadcasts through it.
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
		// The bottom margin equals the display density cast to int, so one dp worth of pixels,
		// truncated. For example, density 2.0 gives 2 px and density 1.5 gives 1 px.
		lp.setMargins(0, 0, 0, (int) context.getResources().getDisplayMetrics().density);
		addView(titleView, lp);
		addView(webViewLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Must come after webViewLayout is created, because createWebView adds wv to it.
		createWebView(); // 创建WebView

		// Inflated with a null root, so the layout params from the XML are dropped and replaced by
		// those passed to addView below.
		pgbLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.customprogressbar, null);
		pgbLayout.setVisibility(View.GONE);
		// The overlay is added after the web view, and wv is always inserted at index 0. The
		// overlay therefore draws above the page, even when createWebView rebuilds the view later.
		webViewLayout.addView(pgbLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

	}

	/***
	 * 创建WebView的方法,已创建时不会重复创建
	 * 
	 **/
	public void createWebView() {
		// Guards against a second view. The clients below are installed only when a new view is
		// built.
		if (wv == null) {
			wv = new PullToRefreshWebView(context);
			webViewLayout.addView(wv, 0, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			BaseWebView bwv = wv.getRefreshableView();
			bwv.setWebChromeClient(new BaseWebChromeClient(context) {
				@Override
				public boolean onCreateWindow(WebView view, boolean isDialog,
						boolean isUserGesture, Message resultMsg) {
					// The field is static and shared with ProgressWebView, so the latest window
					// request from any instance overwrites earlier ones. Returning true tells
					// WebView that the app handles the new window through resultMsg.
					ProgressWebView.webMessage = resultMsg;
					Intent intent = new Intent("com.rj.traffic.onCreateWindow");
					lbmanager.sendBroadcast(intent);
					return true;
				}
			});
			bwv.setWebViewClient(new BaseWebViewClient(context) {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					startLoading();
					if (pageLoadListener != null) {
						pageLoadListener.onPageStartLoad();
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					stopLoading();
					// Ends the pull header after every finished page, whether a pull or loadUrl
					// started the load.
					wv.onPullDownRefreshComplete();
					if (pageLoadListener != null) {
						pageLoadListener.onPageStopLoad();
					}
				}
			});
		}
		isWebViewCreated = true;
	}

	/***
	 * 销毁WebView,如果使用了refreshable，则refreshable也会为Null
	 * 
	 * */
	public void destroyWebView() {
		if (wv != null) {
			// stopLoadWeb needs a non-null wv, which is why it runs only inside this guard. It
			// stops the page and the refresh animation before the view is removed and destroyed.
			stopLoadWeb();
			webViewLayout.removeView(wv);
			BaseWebView bwv = wv.getRefreshableView();
			bwv.destroy();
			// Afterwards loadUrl, clearView, stopLoadWeb, setOnRefreshListener and setRefreshable
			// need createWebView to run first. A refresh listener or refreshable flag set earlier
			// belonged to the old view and must be applied again.
			wv = null;
		}
		isWebViewCreated = false;
	}

	/**
	 * 向webview中添加OnRefreshListener
	 */
	public void setOnRefreshListener(
			PullToRefreshBase.OnRefreshListener<BaseWebView> listener) {
		// Applies only to the current wv instance.
		wv.setOnRefreshListener(listener);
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
		wv.getRefreshableView().loadUrl(url);
	}

	/** 清空Webview缓存数据 */
	public void clearView() {
		BaseWebView bwv = wv.getRefreshableView();
		bwv.loadUrl("about:blank");
		// false clears only the in-memory cache; cached files on disk are kept.
		bwv.clearCache(false);
	}

	/** 停止网页加载，同时停止刷新动画 */
	public void stopLoadWeb() {
		wv.getRefreshableView().stopLoading();
		wv.onPullDownRefreshComplete();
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
			String btnText, boolean canRepeatClick) {
		titleView.addLeftBtn(normalBg, touchedBg, BTN_NORMAL_TXT_COLOR,
				BTN_TOUCHED_TXT_COLOR, btnText, canRepeatClick);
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
			String btnText, boolean canRepeatClick) {
		titleView.addRightBtn(normalBg, touchedBg, BTN_NORMAL_TXT_COLOR,
				BTN_TOUCHED_TXT_COLOR, btnText, canRepeatClick);
	}

	/** 开始加载动画 */
	public void startLoading() {
		isLoading = true;
		if (hasProgress) {
			pgbLayout.setVisibility(View.VISIBLE);
			// Background alpha 0 makes the overlay's background fully transparent, so only its own
			// content shows over the page.
			pgbLayout.getBackground().setAlpha(0);
		}

	}

	/** 停止加载动画 */
	public void stopLoading() {
		isLoading = false;
		if (hasProgress) {
			pgbLayout.getBackground().setAlpha(0);
			pgbLayout.setVisibility(View.GONE);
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
	public PullToRefreshWebView getWebView() {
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

	/** 设置WebView的下拉刷新请求是否可用 */
	public void setRefreshable(boolean refreshable) {
		// Toggles pull-to-refresh on the current view only; a rebuilt view starts with its own
		// default.
		wv.setPullRefreshEnabled(refreshable);
	}

	/** 获取DOM元素ID */
	public String getDomId() {
		return domId;
	}

	public void setDomId(String domId) {
		this.domId = domId;
	}
}
