/*
 * Tests ProgressWebView, ProgressRefreshableWebView and ProgressListView in a Robolectric
 * activity. Title-bar and page-load callbacks all append to the shared log, so the order of events
 * in each test is one string. ShadowWebView is told to run the page-load client callbacks, so
 * loadUrl drives the start and stop notices. The error and reload path is driven by calling the
 * view's WebViewClient directly.
 */
package com.rj.widget;

import static com.rj.pubtraffic.TestViews.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.rj.rjwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ProgressWebView, ProgressRefreshableWebView and ProgressListView. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
	private Activity activity;
	private final StringBuilder log = new StringBuilder();
	/**
	 * Shared by the web-view tests. It logs "start;" and "stop;" in the order the view reports
	 * them.
	 */
	private final ProgressWebView.PageLoadListener pageListener = new ProgressWebView.PageLoadListener() {
		public void onPageStartLoad() {
			log.append("start;");
		}

		public void onPageStopLoad() {
			log.append("stop;");
		}
	};
	private final TopBar.TopBarBtnListener barListener = new TopBar.TopBarBtnListener() {
		public void topLeftBtnOnclick() {
			log.append("back;");
		}

		public void topRightBtnOnclick() {
			log.append("more;");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void webViewLoadsUrlAndReportsPageLoad() {
		ProgressWebView pwv = new ProgressWebView(activity, true);
		pwv.setTitleText("办事指南");
		pwv.setLeftBtn(null, null, "返回", true, false);
		pwv.setTitleBarListener(barListener);
		pwv.setPageLoadListener(pageListener);
		assertEquals("办事指南", pwv.getTitleBar().getTitle());
		click(pwv, "返回");
		WebView wv = pwv.getWebView();
		// Set before loadUrl, so the load below runs the client's started and finished callbacks.
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		pwv.loadUrl("http://localhost/guide.html");
		assertEquals("http://localhost/guide.html", shadowOf(wv).getLastLoadedUrl());
		// Drains the main looper so any posted work has run before isLoading and the log are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, pwv.isLoading());
		assertEquals("back;start;stop;", log.toString());
	}

	@Test
	public void webViewErrorKeepsReloadButtonThatReloads() {
		ProgressWebView pwv = new ProgressWebView(activity);
		WebView wv = pwv.getWebView();
		// Replays a failed load: started, then an error with code -2, then finished. The reload
		// button must still be visible after onPageFinished.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://localhost/x", null);
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", "http://localhost/x");
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://localhost/x");
		View reload = pwv.findViewById(R.id.btn_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		// Clicking reload reloads the WebView exactly once.
		assertEquals(1, shadowOf(wv).getReloadInvocations());
	}

	@Test
	public void refreshableWebViewLoadsUrlAndEndsRefreshOnPageLoad() {
		ProgressRefreshableWebView prw = new ProgressRefreshableWebView(activity, true, true);
		prw.setTitleText("公告");
		prw.setRightBtn(null, null, "更多", true);
		prw.setTitleBarListener(barListener);
		prw.setPageLoadListener(pageListener);
		assertEquals("公告", prw.getTitleBar().getTitle());
		prw.getTitleBar().getRightBtn().performClick();
		// The inner WebView comes from getRefreshableView on the refreshable wrapper.
		WebView wv = prw.getWebView().getRefreshableView();
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		// Pulls the wrapper 40 pixels down. Finishing the page load must bring scrollY back to 0.
		prw.getWebView().scrollTo(0, -40);
		prw.loadUrl("http://localhost/notice.html");
		assertEquals("http://localhost/notice.html", shadowOf(wv).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("more;start;stop;", log.toString());
		assertEquals(false, prw.isLoading());
		assertEquals(0, prw.getWebView().getScrollY());
	}

	@Test
	public void listViewHasTitleBarAboveListInProgressLayout() {
		ProgressListView plv = new ProgressListView(activity, true);
		plv.setTitleText("消息");
		plv.setLeftBtn(null, null, "返回", true);
		plv.setTitleBarListener(barListener);
		assertEquals("消息", plv.getTitleView().getTitle());
		click(plv, "返回");
		assertEquals("back;", log.toString());
		// The ListView is hosted as the content of the ProgressLayout.
		assertEquals(plv.getListView(), plv.getProgressLayout().getContentView());
		// Hiding the title bar uses GONE, so it takes no space.
		plv.setTitleBarVisible(false);
		assertEquals(View.GONE, plv.getTitleView().getVisibility());
	}
}
