/*
 * Exercises the bar, grid, tile and pager widgets inside a Robolectric activity by clicking their
 * child views. Every callback is recorded in the shared log, so each test can check the exact
 * order and count of events with one string comparison. show attaches a view and drains the main
 * looper, so layout has run before positions or children are read. btns builds enabled button
 * models whose subtext and url come from the label.
 */
package com.rj.widget;

import static com.rj.pubtraffic.TestViews.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.rjwidget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TopBar, BottomButtonBar, CustomGridView, FourPatch and PagerWithSlideTitle. */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {
	/**
	 * setUp rebuilds the activity before each test. JUnit makes a new instance for each test, so
	 * log also starts empty every time.
	 */
	private Activity activity;
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View v) {
		activity.setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<BtnMsg> btns(String... texts) {
		List<BtnMsg> list = new ArrayList<BtnMsg>();
		for (String t : texts) {
			BtnMsg m = new BtnMsg();
			m.setBtnText(t);
			m.setBtnSubText(t + "说明");
			m.setUrl("http://host/" + t);
			m.setEnable(true);
			list.add(m);
		}
		return list;
	}

	@Test
	public void topBarShowsTitleAndBothButtonsCallTheListener() {
		TopBar bar = new TopBar(activity);
		bar.setTitle("预览预览预览预览预览预览预览预览预览预览");
		bar.addLeftBtn(null, null, null, null, "PubTraffic", true);
		bar.addRightBtn(null, null, "#333333", "#555555", "发送", false);
		bar.setTopBarBtnListener(new TopBar.TopBarBtnListener() {
			public void topLeftBtnOnclick() {
				log.append('L');
			}

			public void topRightBtnOnclick() {
				log.append('R');
			}
		});
		show(bar);
		// a long title stays centred, clear of the wider button, and is cut with "…"
		TextView title = (TextView) bar.getChildAt(0);
		assertTrue(title.getLeft() >= bar.getChildAt(1).getRight() && title.getRight() <= bar.getRightBtn().getLeft());
		// Centring is checked by arithmetic: left plus right equals the bar width only when the
		// gaps on both sides match. A title from 100 to 380 in a 480-wide bar gives 480.
		assertEquals(bar.getWidth(), title.getLeft() + title.getRight());
		assertTrue(title.getLayout().getEllipsisCount(0) > 0);
		click(bar, "PubTraffic");
		// Both clicks on the left button count, giving "LL", because its last argument is true.
		// The right button was added with false.
		click(bar, "PubTraffic");
		bar.getRightBtn().performClick();
		bar.getRightBtn().performClick(); // within a second: ignored without canRepeatClick
		assertEquals("LLR", log.toString());
	}

	@Test
	public void bottomBarMakesButtonsAndReportsIndexAndText() {
		List<BtnMsg> list = btns("首页", "消息", "通讯录");
		BottomButtonBar bar = new BottomButtonBar(activity, list);
		bar.setBtnBarListener(new BottomButtonBar.ButtonBarListener() {
			public void buttonOnclick(int index) {
				log.append(index);
			}

			public void buttonOnclick(String text) {
				log.append(text).append(';');
			}
		});
		assertEquals("消息", bar.getButton(1).getText().toString());
		// clickButton reports both the index and the text, logging "1消息;". The second click, on
		// the already selected button, logs nothing.
		bar.clickButton(1);
		bar.clickButton(1); // already selected
		// selectButton reports too, appending "2通讯录;". It also clears button 1's selected flag, as
		// the next check shows.
		bar.selectButton(2);
		assertEquals("1消息;2通讯录;", log.toString());
		assertFalse(((BtnMsg) bar.getButton(1).getTag()).isSelect());
		bar.addContent(list); // the same buttons again: none is selected
		// Because addContent left no button selected, selecting button 2 again reports it a second
		// time.
		bar.selectButton(2);
		assertEquals("1消息;2通讯录;2通讯录;", log.toString());
		bar.addContent(new ArrayList<BtnMsg>());
		// An empty list is accepted and leaves the bar with no buttons.
		assertEquals(0, bar.getBtnList().size());
	}

	@Test
	public void gridShowsButtonsDisablesAndReportsPosition() {
		List<BtnMsg> list = btns("办事", "查询", "投诉");
		// Disables the middle entry, so its image must be disabled and ignore clicks.
		list.get(1).setEnable(false);
		CustomGridView grid = new CustomGridView(activity);
		grid.setAdapter(list, new CustomGridView.OnButtonClickListener() {
			public void onButtonClick(int position) {
				log.append(position);
			}
		});
		show(grid);
		assertEquals("查询", ((TextView) grid.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
		View disabled = grid.getChildAt(1).findViewById(R.id.item_image);
		assertFalse(disabled.isEnabled());
		disabled.performClick();
		grid.getChildAt(2).findViewById(R.id.item_image).performClick();
		// Only the enabled third item reports, so the log holds its position 2 and nothing for
		// position 1.
		assertEquals("2", log.toString());
	}

	@Test
	public void fourPatchShowsTilesAndBroadcastsEnabledClicks() {
		List<BtnMsg> list = btns("路况", "违章", "驾照");
		list.get(1).setEnable(false);
		FourPatch fp = new FourPatch(activity);
		fp.setMsg2Item(btns("路况", "违章")); // replaced by the next call
		fp.setMsg2Item(list);
		// Records the url and isEnable extras of each broadcast sent on the tile-click action.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				log.append(i.getStringExtra("url")).append(i.getBooleanExtra("isEnable", false));
			}
		}, new IntentFilter("com.rj.traffic.OnFourPatchClick"));
		View item3 = fp.findViewById(R.id.item3);
		assertEquals("驾照说明", ((TextView) item3.findViewById(R.id.txv_content)).getText().toString());
		assertEquals(View.VISIBLE, fp.findViewById(R.id.row2).getVisibility());
		// With three entries, the second row stays visible while the unused fourth tile hides its
		// title as INVISIBLE.
		assertEquals(View.INVISIBLE, fp.findViewById(R.id.item4).findViewById(R.id.txv_title).getVisibility());
		fp.findViewById(R.id.item2).performClick();
		item3.performClick();
		// Local broadcasts are delivered through the main looper, so it is drained before the log
		// is read. Only item3's broadcast arrives, because item2 is disabled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://host/驾照true", log.toString());
	}

	@Test
	public void pagerShowsTitlesAndReportsPageChanges() {
		PagerWithSlideTitle p = new PagerWithSlideTitle(activity);
		// A minimal adapter with three plain TextView pages, added to and removed from the
		// container.
		p.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			public Object instantiateItem(ViewGroup c, int position) {
				View v = new TextView(activity);
				c.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup c, int position, Object o) {
				c.removeView((View) o);
			}
		}, Arrays.asList("新闻", "公告", "通知"));
		p.setMyOnPageChangeListener(new PagerWithSlideTitle.MyOnPageChangedListener() {
			public void onPageSelected(int position) {
				log.append(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		show(p);
		TextView third = (TextView) p.getSlideTitleView(2);
		assertEquals("通知", third.getText().toString());
		// Clicking a title moves the pager to that page, fires onPageSelected(2) and changes the
		// title's text colour.
		third.performClick();
		assertEquals(2, p.getCurrentItem());
		assertEquals("2", log.toString());
		assertEquals(0xff2a8ce5, third.getCurrentTextColor());
	}
}
