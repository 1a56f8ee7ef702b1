/*
 * Drives the pull-to-refresh views with synthetic drags and checks the scroll offset, the refresh
 * callbacks and the header text. Refresh writes each callback to the shared log. show attaches a
 * view and runs the paused main looper so the view has a size. drag replays a down, two moves and
 * an up. The empty-tag test swaps in a recording canvas to see what the list draws.
 */
package com.rj.widget.pulltorefreshframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PullToRefreshListView, PullToRefreshContactView and EmptyTagListView. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	private Activity activity;
	private final StringBuilder log = new StringBuilder();

	/**
	 * Appends down; or up; for each callback, so the log string shows both order and count.
	 */
	private class Refresh<V extends View> implements PullToRefreshBase.OnRefreshListener<V> {
		public void onPullDownToRefresh(PullToRefreshBase<V> v) {
			log.append("down;");
		}

		public void onPullUpToRefresh(PullToRefreshBase<V> v) {
			log.append("up;");
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View v) {
		activity.setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first move goes only 30 px, so the gesture begins before the jump to toY; event times
	 * step by 10 ms.
	 */
	private static void drag(View v, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, fromY + 30, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/**
	 * findViewsWithText in this mode matches text views whose text contains the string, ignoring
	 * case.
	 */
	private static boolean shows(View root, String text) {
		ArrayList<View> out = new ArrayList<View>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return !out.isEmpty();
	}

	@Test
	public void listPullDownRefreshesUntilComplete() {
		PullToRefreshListView p = new PullToRefreshListView(activity);
		p.setOnRefreshListener(new Refresh<ListView>());
		p.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		show(p);
		drag(p, 50, 20, 20 + 10); // shorter than the header: springs back
		assertEquals(0, p.getScrollY());
		// A 300 px pull passes the header, so pull-down refresh fires once and the header stays in
		// view with scrollY negative.
		drag(p, 50, 20, 320);
		assertEquals("down;", log.toString());
		assertTrue(p.getScrollY() < 0);
		assertTrue(shows(p, "正在刷新"));
		p.setLastUpdatedLabel("12:00");
		// Completing the refresh scrolls back to 0, and the header shows the pull hint with the
		// last update label.
		p.onPullDownRefreshComplete();
		assertEquals(0, p.getScrollY());
		assertTrue(shows(p, "下拉可以刷新\n最后更新：12:00"));
	}

	@Test
	public void contactPullRefreshesExceptOnTheLetterSwitcher() {
		PullToRefreshContactView p = new PullToRefreshContactView(activity);
		p.setOnRefreshListener(new Refresh<View>());
		show(p);
		// A drag 5 px from the right edge, over the letter switcher, must not refresh. The width
		// is known because show laid the view out.
		drag(p, p.getWidth() - 5, 20, 320);
		assertEquals("", log.toString());
		drag(p, 50, 20, 320);
		assertEquals("down;", log.toString());
	}

	@Test
	public void emptyListDrawsItsTagUntilItHasRows() {
		EmptyTagListView list = new EmptyTagListView(activity);
		show(list);
		final StringBuilder drawn = new StringBuilder();
		// Only the CharSequence overload of drawText is recorded, into drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				drawn.append(text.subSequence(start, end));
			}
		};
		list.setEmptyTag("暂无消息");
		shadowOf(Looper.getMainLooper()).idle();
		list.draw(canvas);
		assertEquals("暂无消息", drawn.toString());
		// Once the adapter has a row, the tag is no longer drawn.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		shadowOf(Looper.getMainLooper()).idle();
		drawn.setLength(0);
		list.draw(canvas);
		assertFalse(drawn.toString().contains("暂无消息"));
	}
}
