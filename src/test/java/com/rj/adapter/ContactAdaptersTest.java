/*
 * Drives three contact adapters through getView and clicks. The first is the chatting-contacts
 * list with new-message badges, the second the grouped contacts in CustomExpandableListview with
 * its pinned group header, and the third the search list that loads head images. All three share
 * the cache map from image URL to a soft reference. Broadcasts are read from the rule's sent list
 * after the main looper is idled.
 */
package com.rj.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.bean.ChatingContactMsg;
import com.rj.bean.PersonMsg;
import com.rj.pubtraffic.LocalBroadcasts;
import com.rj.rjwidget.R;
import com.rj.widget.chat.CustomExpandableListview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactAdaptersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalBroadcasts broadcasts = new LocalBroadcasts("com.rj.traffic.StartChat",
			"com.rj.traffic.ShowContactMsgPage", "com.rj.traffic.DownLoadImgSuccess");
	private final List<Intent> sent = broadcasts.sent;
	/**
	 * One test fills it first so the adapter takes the head image from it.
	 */
	private final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private Activity activity;
	private ListView parent;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(activity);
	}

	private static PersonMsg person(String name, String imgUrl) {
		PersonMsg p = new PersonMsg();
		p.setUserName(name);
		p.setImgUrl(imgUrl);
		return p;
	}

	private Intent tap(View v) {
		sent.clear();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// get(0) throws on an empty list, so a click that sends nothing fails the test here.
		return sent.get(0);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.txv_name)).getText().toString();
	}

	@Test
	public void chatingContactsShowBadgeAndStartChat() {
		List<ChatingContactMsg> list = new ArrayList<ChatingContactMsg>();
		for (int i = 0; i < 2; i++) {
			ChatingContactMsg c = new ChatingContactMsg();
			// Only the first contact has an image URL and unread messages.
			c.setMsg(person("警员" + i, i == 0 ? "http://h/0.png" : ""));
			c.setNewMsgCount(i == 0 ? 3 : 0);
			c.setLastMsgContent("消息" + i);
			list.add(c);
		}
		Drawable head = new ColorDrawable(0xff00ff00);
		cache.put("http://h/0.png", new SoftReference<Drawable>(head));
		ChatingContactsAdapter adapter = new ChatingContactsAdapter(activity, list, cache);
		View row = adapter.getView(0, null, parent);
		ImageView imvHead = (ImageView) row.findViewById(R.id.imv_head);
		// The badge is the second child of the head image's parent.
		TextView badge = (TextView) ((ViewGroup) imvHead.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// The cached drawable itself is shown.
		assertSame(head, imvHead.getDrawable());

		Intent start = tap(row);
		assertEquals("com.rj.traffic.StartChat", start.getAction());
		// The extra carries the contact's PersonMsg under the adapter's key.
		assertSame(list.get(0).getMsg(), start.getSerializableExtra(ChatingContactsAdapter.START_CHAT_BROATCAST_KEY));
		// the recycled row shows the second contact, without a badge
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("警员1", name(row));
		// The empty image URL leaves no picture on the recycled view.
		assertNull(imvHead.getDrawable());
	}

	@Test
	public void expandableContactsTapAndPinnedHeader() {
		List<List<PersonMsg>> children = new ArrayList<List<PersonMsg>>();
		// Two groups of eight children each.
		for (int g = 0; g < 2; g++) {
			children.add(new ArrayList<PersonMsg>());
			for (int i = 0; i < 8; i++) {
				children.get(g).add(person("组" + g + "-" + i, ""));
			}
		}
		MyExpandableAdapter adapter = new MyExpandableAdapter(Arrays.asList("一组", "二组"), children, cache, null, activity);
		CustomExpandableListview elv = new CustomExpandableListview(activity, null);
		elv.setAdapter(adapter);
		elv.expandGroup(0);
		elv.expandGroup(1);
		// Setting the content view and idling lets the list lay out its rows.
		activity.setContentView(elv);
		shadowOf(Looper.getMainLooper()).idle();
		// In the expanded list, index 0 is group 0's header and indexes 1 to 3 are its children 0
		// to 2, so child 3 is 组0-2.
		Intent show = tap(elv.getChildAt(3));
		assertEquals("com.rj.traffic.ShowContactMsgPage", show.getAction());
		assertEquals("组0-2", ((PersonMsg) show.getSerializableExtra("contactMsg")).getUserName());

		// Scrolls to group 1's fourth child, so group 1's header is the one at the top.
		elv.setSelectedChild(1, 3, true);
		shadowOf(Looper.getMainLooper()).idle();
		elv.draw(new Canvas(Bitmap.createBitmap(elv.getWidth(), elv.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// A tap at (5, 2), just inside the top edge, is expected to collapse group 1 while group 0
		// stays open.
		elv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 2, 0));
		elv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 2, 0));
		assertFalse(elv.isGroupExpanded(1));
		assertTrue(elv.isGroupExpanded(0));
	}

	@Test
	public void searchListLoadsHeadAndShowsContact() throws Exception {
		File png = tmp.newFile("head.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// One file URL that loads, and one beside it that does not exist.
		String url = png.toURI().toURL().toString(), missing = url + "-missing";
		// Head URLs in order: missing, valid and null.
		List<PersonMsg> list = Arrays.asList(person("甲", missing), person("乙", url), person("丙", null));
		SearchListAdapter adapter = new SearchListAdapter(activity, list, cache, null);
		for (int i = 0; i < list.size(); i++) {
			adapter.getView(i, null, parent);
		}
		// Polls up to 100 rounds of 50 ms for the first broadcast, idling the main looper each
		// round.
		for (int i = 0; i < 100 && sent.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the valid URL reports a finished download.
		assertEquals(url, sent.get(0).getStringExtra("imgUrl"));
		// A new row for that contact shows the drawable now held in the cache.
		assertSame(cache.get(url).get(), ((ImageView) adapter.getView(1, null, parent).findViewById(R.id.imv_head)).getDrawable());
		// A failed load stores nothing for its URL.
		assertFalse(cache.containsKey(missing));

		View row = adapter.getView(2, null, parent);
		assertEquals("丙", name(row));
		// Tapping a row sends its PersonMsg as the contactMsg extra.
		assertSame(list.get(2), tap(row).getSerializableExtra("contactMsg"));
	}
}
