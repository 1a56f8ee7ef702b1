/*
 * Drives the app's custom views inside a bare Robolectric Activity and records each listener
 * callback, in order, in the calls list, so each test can assert the exact sequence. show sets a
 * view as content and idles the looper so it is measured and laid out. tap sends a down and an up
 * at x=1 through dispatchTouchEvent, which reaches touch listeners that performClick alone would
 * skip. btn builds a BtnMsg with distinct normal, touched and disabled drawables.
 */
package com.rj.pubtraffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.application.MApplication;
import com.rj.widget.CustomGridView;
import com.rj.widget.chat.Switcher;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppViewsTest {
	private Activity activity;
	/**
	 * JUnit creates a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private <T extends View> T show(T view) {
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1);
		touch(v, MotionEvent.ACTION_UP, 1);
	}

	private static void touch(View v, int action, float x) {
		// Both event times are 0 and y is 1; x is the only coordinate the tests vary.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
	}

	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				calls.add(name);
			}
		};
	}

	private static BtnMsg btn(String text, String url, boolean enable) {
		BtnMsg b = new BtnMsg();
		b.setBtnText(text);
		b.setUrl(url);
		b.setEnable(enable);
		b.setNormalBg(new ColorDrawable(Color.BLUE));
		b.setTouchedBg(new ColorDrawable(Color.RED));
		b.setDisableImg(new ColorDrawable(Color.GRAY));
		return b;
	}

	@Test
	public void knowledgeSearchViewReportsTextSearchAndBack() {
		KnowledgeSearchView view = new KnowledgeSearchView(activity);
		view.setOnSearchTextChangeListener(new KnowledgeSearchView.OnSearchTextChangeListener() {
			public void onSearchTextChange(CharSequence s) {
				calls.add("text:" + s);
			}
		});
		view.setSearchBtnListener(record("search"));
		view.setBackListener(record("back"));
		View clear = view.findViewById(R.id.btn_clear);

		((EditText) view.findViewById(R.id.edt_search)).setText("公交");
		// Typing fires the text listener and shows the clear button.
		assertEquals(View.VISIBLE, clear.getVisibility());
		view.findViewById(R.id.btn_search).performClick();
		assertEquals("公交", view.getEditTextString());
		// The first clear empties the field and reports an empty text. Per the expected sequence,
		// the second click reports nothing more, and the button ends up hidden.
		clear.performClick();
		clear.performClick();
		assertEquals(View.GONE, clear.getVisibility());
		// Back is driven by touch events rather than by performClick.
		tap(view.findViewById(R.id.txv_back));
		assertEquals(Arrays.asList("text:公交", "search", "text:", "back"), calls);

		ListItemMsg a = new ListItemMsg(), b = new ListItemMsg();
		// Two results give the result list two rows and hide the empty view.
		view.setData2List(Arrays.asList(a, b));
		assertEquals(2, ((ListView) view.findViewById(R.id.lsv_searchresult)).getAdapter().getCount());
		assertEquals(View.GONE, view.findViewById(R.id.emptyview).getVisibility());
	}

	@Test
	public void myselfMsgLayoutFollowsLoginState() {
		MyselfMsgLayout view = show(new MyselfMsgLayout(activity));
		view.setOnLoginBtnClickListener(record("login"));
		view.setOnLogoutBtnClicklistener(record("logout"));
		View login = view.findViewById(R.id.btn_login), logout = view.findViewById(R.id.txv_logout);
		// A new layout starts logged out: the login button is visible and logout is hidden.
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
		login.performClick();

		Drawable head = new ColorDrawable(Color.GREEN);
		// The head image comes from the shared cache, so setSelfMsg is expected to show this exact
		// drawable.
		MApplication.listImgCache.put("http://head", new SoftReference<Drawable>(head));
		BtnMsg me = btn("张三", null, true);
		me.setImgUrl("http://head");
		view.setLoginState(true);
		view.setSelfMsg(me);
		assertTrue(view.getLoginState());
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.lin_selfmsg).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.txv_pushsetting).getVisibility());
		assertEquals("张三", ((TextView) view.findViewById(R.id.txv_name)).getText().toString());
		assertSame(head, ((ImageView) view.findViewById(R.id.cimv_head)).getDrawable());
		tap(logout);
		// Returning to logged out hides logout again; the calls record exactly one login and one
		// logout.
		view.setLoginState(false);
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(Arrays.asList("login", "logout"), calls);
	}

	@Test
	public void myselfMsgLayoutServerItemsReportTheirIndex() {
		MyselfMsgLayout view = show(new MyselfMsgLayout(activity));
		view.setOnNetItemClickListener(new MyselfMsgLayout.OnNetItemClickListener() {
			public void onNetItemClick(int index) {
				calls.add("item" + index);
			}
		});
		// Three items become five children, with the items at indices 0, 2 and 4. The callback
		// gets the item index, so child 4 reports 2. The empty list that follows adds nothing.
		view.addItemsFromNet(new ArrayList<BtnMsg>(Arrays.asList(btn("收藏", "a?x=1", true),
				btn("消息", "b?action=notification", true), btn("反馈", "c", true))));
		view.addItemsFromNet(new ArrayList<BtnMsg>());
		ViewGroup items = (ViewGroup) view.findViewById(R.id.lin_netitems);
		assertEquals(5, items.getChildCount());
		assertEquals(3, view.getNetItems().size());
		// The message item is the one whose url carries action=notification, here child 2.
		assertSame(items.getChildAt(2), view.getMsgItem());
		tap(items.getChildAt(4));
		tap(items.getChildAt(0));
		assertEquals("反馈", ((TextView) items.getChildAt(4)).getText().toString());
		assertEquals(Arrays.asList("item2", "item0"), calls);
	}

	@Test
	public void myselfMsgLayoutVersionRowChecksForUpdate() {
		MyselfMsgLayout view = show(new MyselfMsgLayout(activity));
		view.setOnUpdateBtnClickListener(record("update"));
		TextView version = (TextView) view.findViewById(R.id.txv_currentversion);
		assertEquals("当前版本：1.0", version.getText().toString());
		View row = view.findViewById(R.id.lin_update);
		// A down on the version text paints the whole update row in the touch colour, and the up
		// restores white. Both the version text's touch and the update button's tap report an
		// update, hence two entries.
		touch(version, MotionEvent.ACTION_DOWN, 1);
		assertEquals(activity.getResources().getColor(R.color.item_touch_color),
				((ColorDrawable) row.getBackground()).getColor());
		touch(version, MotionEvent.ACTION_UP, 1);
		tap(view.findViewById(R.id.txv_update));
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Arrays.asList("update", "update"), calls);
	}

	@Test
	public void personMsgViewSendsSettingsLogoutAndExit() {
		PersonMsgView view = new PersonMsgView(activity);
		view.setOnSettingItemClickListener(new PersonMsgView.OnSettingItemClickListener() {
			public void onLogoutBtnClick() {
				calls.add("logout");
			}

			public void onExitBtnClick() {
				calls.add("exit");
			}

			public void onSettingItemClick(int index) {
				calls.add("setting" + index);
			}
		});
		view.setNameClickListener(record("name"));
		view.setNameClickListener(null);
		view.addItems(Arrays.asList(btn("设置", "s", true), btn("修改密码", "p", true), btn("注销", "l", true)));
		show(view);
		ViewGroup grid = (ViewGroup) view.findViewById(R.id.cgv_settings);
		// Three settings give four cells. Per the expected calls, cells 0 and 1 report their
		// index, cell 2 reports logout and cell 3 reports exit, whatever order they are clicked
		// in.
		assertEquals(4, grid.getChildCount());
		for (int i : new int[] { 1, 0, 2, 3 }) {
			grid.getChildAt(i).findViewById(R.id.item_image).performClick();
		}
		view.findViewById(R.id.txv_name).performClick();
		assertEquals(Arrays.asList("setting1", "setting0", "logout", "exit", "name"), calls);
	}

	@Test
	public void pushSettingViewSwitcherReportsFlips() {
		PushSettingView view = show(new PushSettingView(activity));
		Switcher sw = view.getSwitcher();
		assertSame(view.findViewById(R.id.switcher_item1), sw.getParent());
		sw.setOnChangedListener(new Switcher.OnChangedListener() {
			public void OnChanged(Switcher s, boolean isChecked) {
				calls.add("on=" + isChecked);
			}
		});
		// The width is known only because show has laid the view out. The first down and up end
		// near the right edge and report on. The second pair stays at the right edge and reports
		// nothing new. The tap ends at x=1 and reports off.
		int w = sw.getWidth();
		touch(sw, MotionEvent.ACTION_DOWN, 2);
		touch(sw, MotionEvent.ACTION_UP, w - 2);
		touch(sw, MotionEvent.ACTION_DOWN, w - 2);
		touch(sw, MotionEvent.ACTION_UP, w - 1);
		tap(sw);
		assertEquals(Arrays.asList("on=true", "on=false"), calls);
	}

	@Test
	public void pagerItemGridViewBroadcastsTheClickedItem() {
		final List<Intent> sent = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				sent.add(intent);
			}
		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
		lbm.registerReceiver(receiver, new IntentFilter("com.rj.traffic.PagerGridViewItemClick"));
		List<BtnMsg> items = new ArrayList<BtnMsg>(Arrays.asList(btn("路线", "http://r", true), btn("站点", "http://s", false)));
		PagerItemGridView grid = new PagerItemGridView(activity);
		grid.setAdapter(items);
		show(grid);
		// Two buttons fill a grid of eight cells. Cell 5 is filler with a disabled image, and
		// tapping it sends nothing.
		assertEquals(8, grid.getChildCount());
		tap(grid.getChildAt(1).findViewById(R.id.item_image));
		grid.getChildAt(0).findViewById(R.id.item_text).performClick();
		// A disabled button still broadcasts, with isEnable false, and a click on cell 0's text
		// broadcasts too, so exactly two intents are sent, in click order.
		tap(grid.getChildAt(5));
		assertFalse(grid.getChildAt(5).findViewById(R.id.item_image).isEnabled());
		// LocalBroadcastManager delivers through the main looper, so it is idled before the
		// receiver is removed and sent is read.
		shadowOf(Looper.getMainLooper()).idle();
		lbm.unregisterReceiver(receiver);
		assertEquals(2, sent.size());
		assertEquals("站点", sent.get(0).getStringExtra("btnTxt"));
		assertEquals("http://s", sent.get(0).getStringExtra("url"));
		assertFalse(sent.get(0).getBooleanExtra("isEnable", true));
		assertEquals("http://r", sent.get(1).getStringExtra("url"));
		assertTrue(sent.get(1).getBooleanExtra("isEnable", false));
	}

	@Test
	public void settingsGridViewIsAScrollingThreeColumnGrid() {
		SettingsGridView grid = new SettingsGridView(activity);
		List<BtnMsg> items = new ArrayList<BtnMsg>();
		for (int i = 0; i < 12; i++) {
			// Only item 4 is disabled.
			items.add(btn("项" + i, "u" + i, i != 4));
		}
		grid.setAdapter(items, new CustomGridView.OnButtonClickListener() {
			public void onButtonClick(int position) {
				calls.add("item" + position);
			}
		});
		FrameLayout box = new FrameLayout(activity);
		// A fixed 150 px height inside a frame, with twelve items in three columns (four rows), is
		// expected to leave content below, so the grid can scroll down.
		box.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		show(box);
		assertEquals(3, grid.getNumColumns());
		assertEquals(150, grid.getHeight());
		assertTrue(grid.canScrollVertically(1));
		// Clicking disabled item 4 reports nothing, while item 5 reports its position.
		grid.getChildAt(4).findViewById(R.id.item_image).performClick();
		grid.getChildAt(5).findViewById(R.id.item_image).performClick();
		assertEquals(Arrays.asList("item5"), calls);
	}
}
