/*
 * Robolectric tests for the screens reached after startup. Each test first starts MiddlewareServer
 * so that requests made through DB.PRE_URL get answers. The tests lean on StartupTest's helpers:
 * waitFor advances the main looper until an asynchronous load shows up, find walks a view tree for
 * the first view of a type, and nextActivity takes the next recorded start intent. Checks go
 * through Robolectric shadows (last loaded URL, started activities, toasts, dialogs) and through
 * private fields read by reflection. knowledgePager builds the knowledge screen and waits for its
 * tabs, and drag feeds a four-event touch gesture into a view.
 */
package com.rj.pubtraffic;

import static com.rj.pubtraffic.StartupTest.find;
import static com.rj.pubtraffic.StartupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.adapter.MPagerAdapter;
import com.rj.bean.ListItemMsg;
import com.rj.mapwidget.PoiMapView;
import com.rj.pubtraffic.adapter.MsgListAdapter;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.view.KnowledgeSearchView;
import com.rj.util.DB;
import com.rj.widget.BottomButtonBar;
import com.rj.widget.CustomDialog;
import com.rj.widget.PagerWithSlideTitle;
import com.rj.widget.ProgressWebView;
import com.rj.widget.TopBar;
import com.rj.widget.pulltorefreshframework.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import middleware.MiddlewareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens after startup, each against the stand-in middleware through the in-app proxy. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/**
	 * Its shadow records every started activity, which the tests read back in place of a real
	 * launch.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Runs before each test, so every proxied request in the class has a server behind it.
		MiddlewareServer.start();
	}

	@Test
	public void homeShowsFootbarAndOpensKnowledgePager() throws Exception {
		// The guide must finish startup and start MainActivity; the recorded intent is then reused
		// to build the main screen.
		StartupTest.launchGuide(new ArrayList<String>());
		Activity main = Robolectric.buildActivity(MainActivity.class, StartupTest.nextActivity()).setup().get();
		View root = main.getWindow().getDecorView();
		List<TextView> buttons = find(root, BottomButtonBar.class).getBtnList();
		assertEquals(3, buttons.size());
		assertEquals("交通知识", buttons.get(1).getText().toString());
		// The home WebView loads the proxy prefix joined to the homepage path.
		assertEquals(DB.PRE_URL + DB.HOMEPAGE_URL, shadowOf(find(root, WebView.class)).getLastLoadedUrl());
		buttons.get(1).performClick();
		// A click only records the start intent under Robolectric, so the extras are checked on
		// that intent.
		Intent pager = shadowOf(app).getNextStartedActivity();
		assertEquals(ProgressPagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals("交通知识", pager.getStringExtra("title"));
		assertEquals(DB.APP_NAME, pager.getStringExtra("leftbtntext"));
		assertEquals(DB.PRE_URL + "knowledge/tabs.json", pager.getStringExtra("requestUrl"));
	}

	@Test
	public void knowledgePagerShowsListGalleryWebTabAndItemPage() throws Exception {
		ProgressPagerActivity activity = knowledgePager();
		PagerWithSlideTitle tabs = find(activity.getWindow().getDecorView(), PagerWithSlideTitle.class);
		MPagerAdapter pages = (MPagerAdapter) tabs.getAdapter();
		assertEquals(3, pages.getCount());
		PullToRefreshListView refresh = (PullToRefreshListView) pages.getViewAt(0).getContentView();
		ListView list = refresh.getRefreshableView();
		// The list fills asynchronously. Its adapter is the wrapping HeaderViewListAdapter (see
		// the cast further down), so the count includes the gallery row at position 0.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals("机动车登记规定", ((ListItemMsg) list.getAdapter().getItem(2)).getTitle());
		View gallery = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.rll_container).getVisibility());
		assertEquals("[公告]春运期间文明出行", ((TextView) gallery.findViewById(R.id.txv_title)).getText().toString());

		// a swipe on a picture moves the gallery, and the tab stays
		ViewPager pictures = gallery.findViewById(R.id.pager);
		// Waits until the gallery has moved to item 1 and is on screen, so that its window
		// location is valid for the drag.
		assertTrue(waitFor(() -> pictures.getCurrentItem() == 1 && pictures.isShown()));
		int[] at = new int[2];
		pictures.getLocationInWindow(at);
		// The swipe runs at mid-height, from 10 px inside the right edge to 10 px inside the left
		// edge; this right-to-left swipe moves the gallery from item 1 to item 2.
		float y = at[1] + pictures.getHeight() / 2;
		// Sent to the decor view, so the whole hierarchy, outer tab pager included, sees the
		// gesture; the tab pager must stay on tab 0.
		drag(activity.getWindow().getDecorView(), at[0] + pictures.getWidth() - 10, y, at[0] + 10, y);
		assertEquals(2, pictures.getCurrentItem());
		assertEquals(0, tabs.getCurrentItem());

		// a pull-down fetches the list again
		MsgListAdapter items = (MsgListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Clearing the wrapped adapter first means a count of 2 afterwards can only come from the
		// refetch.
		items.clearList();
		// below the gallery, which keeps its touches from the list
		drag(refresh, 10, pictures.getHeight() + 10, 10, pictures.getHeight() + 400);
		// Checked before the looper runs: a negative scroll shows the list pulled past its top.
		assertTrue(refresh.getScrollY() < 0);
		// The refresh is done once the items are back and the list has scrolled home to 0.
		assertTrue(waitFor(() -> items.getCount() == 2 && refresh.getScrollY() == 0));

		// Tapping the third tab title shows the web tab, whose WebView loads the guide page.
		tabs.getSlideTitleView(2).performClick();
		WebView web = find(pages.getViewAt(2), WebView.class);
		assertEquals(DB.PRE_URL + "knowledge/pages/guide.html", shadowOf(web).getLastLoadedUrl());

		// an item's tap slides in its page, and back closes it
		items.getView(0, null, list).performClick();
		// The content root's first child; the item page is appended as its last child.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof ProgressWebView));
		ProgressWebView page = (ProgressWebView) content.getChildAt(content.getChildCount() - 1);
		WebView slide = page.getWebView();
		assertTrue(waitFor(() -> (DB.PRE_URL + "knowledge/pages/11.html").equals(shadowOf(slide).getLastLoadedUrl())));
		activity.onBackPressed();
		// Closing is waited for rather than asserted at once, because the page leaves the tree
		// only after the looper runs.
		assertTrue(waitFor(() -> page.getParent() == null));
	}

	@Test
	public void knowledgePagerLeftWhileLoadingReloadsOnReturn() throws Exception {
		// the tab list answers only once the screen has been left
		CountDownLatch left = StartupTest.holdAsyncTasks();
		Intent intent = new Intent(app, ProgressPagerActivity.class).putExtra("title", "交通知识")
				.putExtra("requestUrl", DB.PRE_URL + "knowledge/tabs.json");
		// The screen is left right after setup, while the request is still held.
		ActivityController<ProgressPagerActivity> screen = Robolectric.buildActivity(ProgressPagerActivity.class, intent)
				.setup().pause().stop();
		// Releasing the latch lets the answer arrive while the screen is stopped; the screen then
		// shows the reload button instead of the tabs.
		left.countDown();
		View reload = screen.get().findViewById(R.id.btn_reload);
		assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE));
		// Back in the foreground, the reload tap must build the tab pager.
		screen.restart().start().resume();
		reload.performClick();
		assertTrue(waitFor(() -> find(screen.get().getWindow().getDecorView(), PagerWithSlideTitle.class) != null));
	}

	@Test
	public void knowledgeSearchListsMatchesOrSaysNoneFound() throws Exception {
		ProgressPagerActivity activity = knowledgePager();
		// the back button's white text stays readable on its background, which darkens when pressed
		TextView back = ReflectionHelpers.getField(find(activity.getWindow().getDecorView(), TopBar.class), "btnLeft");
		// Pixel (0, 0) of the back button's background bitmap in the normal state.
		int normal = ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(0, 0);
		// A down event at (1, 1) puts the button into its pressed state, so its background swaps
		// to the pressed bitmap.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		int pressed = ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(0, 0);
		// Requires the normal background to have a luminance below 0.18 and the pressed one to be
		// darker still.
		assertTrue(Color.luminance(normal) < 0.18f && Color.luminance(pressed) < Color.luminance(normal));
		// Cancel clears the pressed state before the right button is used.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		find(activity.getWindow().getDecorView(), TopBar.class).getRightBtn().performClick();
		KnowledgeSearchView search = find(activity.getWindow().getDecorView(), KnowledgeSearchView.class);
		// Typing waits until the search view's slide-in animation has ended, or until it has none.
		assertTrue(waitFor(() -> search.getAnimation() == null || search.getAnimation().hasEnded()));
		// The adapter is fetched once and expected to be updated in place by each later search.
		ListAdapter found = ((ListView) search.findViewById(R.id.lsv_searchresult)).getAdapter();
		EditText keyword = search.findViewById(R.id.edt_search);
		View button = search.findViewById(R.id.btn_search);
		keyword.setText("驾驶");
		button.performClick();
		assertTrue(waitFor(() -> found.getCount() == 2));
		assertEquals("酒驾的危害", ((ListItemMsg) found.getItem(1)).getTitle());
		// a space reaches the search as typed
		keyword.setText("登记规定 机动车");
		button.performClick();
		// The spaced keyword is matched as typed and gives one result.
		assertTrue(waitFor(() -> found.getCount() == 1));
		keyword.setText("地铁");
		button.performClick();
		// A search with no match adds no rows and shows a toast instead.
		assertTrue(waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void servicePointsFillDrawerAndChosenGroupShowsItsMarkers() throws Exception {
		Intent intent = new Intent(app, PoiPreviewActivity.class).putExtra("title", "服务网点")
				.putExtra("leftbtntext", "PubTraffic").putExtra("url", DB.PRE_URL + "poi/groups.json");
		Activity activity = Robolectric.buildActivity(PoiPreviewActivity.class, intent).setup().get();
		ListView groups = activity.findViewById(R.id.lsv_sider);
		// The groups load asynchronously; once the adapter is set, it must hold three groups.
		assertTrue(waitFor(() -> groups.getAdapter() != null));
		assertEquals(3, groups.getAdapter().getCount());
		TopBar topBar = activity.findViewById(R.id.topbar);
		// The private map object and its overlay list are read by reflection; the list is live, so
		// later size checks follow the map.
		Object map = ReflectionHelpers.getField(find(activity.getWindow().getDecorView(), PoiMapView.class), "mBaiduMap");
		List<?> markers = ReflectionHelpers.getField(map, "overlays");
		// the first group shows before the drawer is ever opened
		assertTrue(waitFor(() -> markers.size() == 2));
		assertEquals("服务网点-车管所", topBar.getTitle());
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		View sider = activity.findViewById(R.id.frl_sider);
		// The right button toggles the drawer: open here, closed again at the end.
		topBar.getRightBtn().performClick();
		assertTrue(drawer.isDrawerOpen(sider));

		// These checks have no waitFor, so choosing a group must update the title and replace the
		// markers at once: 1 marker for row 1, then 0 for row 2.
		groups.getAdapter().getView(1, null, groups).performClick();
		assertEquals("服务网点-交警大队", topBar.getTitle());
		assertEquals(1, markers.size());
		groups.getAdapter().getView(2, null, groups).performClick();
		assertEquals("服务网点-便民服务站", topBar.getTitle());
		assertEquals(0, markers.size());
		topBar.getRightBtn().performClick();
		assertFalse(drawer.isDrawerOpen(sider));
	}

	@Test
	public void resumingAfterThreeDaysAsksToLogInAgain() throws Exception {
		// 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, more than three days before now.
		long fourDays = 4L * 24 * 60 * 60 * 1000;
		app.getSharedPreferences("backtime", 0).edit().putLong("backtime", System.currentTimeMillis() - fourDays).commit();
		// Marks the app as returning from the background while logged in.
		MApplication.isActive = false;
		MApplication.isLogin = 1;
		Robolectric.buildActivity(MainActivity.class).setup();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("长时间未使用，请重新登录!", ((TextView) dialog.findViewById(R.id.cd_message)).getText().toString());
		// The default of 2 tells a stored 0 apart from a missing key.
		assertEquals(0, app.getSharedPreferences(DB.SharedPreferencesName, 0).getInt("isLogin", 2));
		dialog.findViewById(R.id.cd_btndone).performClick();
		// The dialog's done button starts MainActivity anew.
		assertEquals(MainActivity.class.getName(), StartupTest.nextActivity().getComponent().getClassName());
	}

	/** The knowledge pager of the footbar, with its tabs loaded. */
	private ProgressPagerActivity knowledgePager() throws Exception {
		Intent intent = new Intent(app, ProgressPagerActivity.class).putExtra("title", "交通知识")
				.putExtra("requestUrl", DB.PRE_URL + "knowledge/tabs.json");
		ProgressPagerActivity activity = Robolectric.buildActivity(ProgressPagerActivity.class, intent).setup().get();
		// The tab pager appears only after the tab list has loaded.
		assertTrue(waitFor(() -> find(activity.getWindow().getDecorView(), PagerWithSlideTitle.class) != null));
		return activity;
	}

	/** A finger dragged over the view from (x0, y0) to (x1, y1). */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All four events share down time t and are spaced 10 ms apart. The middle move at the
		// midpoint gives the gesture two moves, not one jump.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
