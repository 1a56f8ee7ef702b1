/*
 * Exercises the list adapters under Robolectric by binding them to a ListView inside a bare
 * Activity, then checking the rows they build, the images they load and the callbacks or
 * broadcasts their rows raise. setUp builds a fresh activity and list for each test. show attaches
 * an adapter and drains the main looper so rows exist. tap clicks a row and returns the url extra
 * of the first intent in the LocalBroadcasts rule's sent list. The image tests write a real PNG to
 * a temporary folder and poll the shared MApplication.listImgCache until a background load stores
 * it, then check through /proc/self/fd that the file was released.
 */
package com.rj.pubtraffic.adapter;

import static com.rj.pubtraffic.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.LocalBroadcasts;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.bean.DepartmentPoiMsg;
import com.rj.pubtraffic.jsonParser.BtnMsgParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PubtrafficAdaptersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built for the right-slide-page action; tap reads the intents that row clicks send from this
	 * rule's sent list.
	 */
	@Rule
	public final LocalBroadcasts broadcasts = new LocalBroadcasts("com.rj.traffic.openRightSlidePage");
	/**
	 * Holds the same list object as the rule, so clearing it in tap also resets what the rule has
	 * recorded.
	 */
	private final List<Intent> sent = broadcasts.sent;
	private Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
	}

	/**
	 * Until the list is attached to the activity and the main looper is idled, the ListView has
	 * laid out no rows and getChildAt returns null.
	 */
	private void show(android.widget.ListAdapter adapter) {
		list.setAdapter(adapter);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Earlier intents are cleared first so that index 0 is the one this click sent. If the click
	 * sends nothing, get(0) throws and the test fails.
	 */
	private String tap(View row) {
		sent.clear();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sent.get(0).getStringExtra("url");
	}

	private static ListItemMsg item(String title, String publisher, String imgUrl) {
		ListItemMsg m = new ListItemMsg();
		m.setTitle(title);
		m.setPublisher(publisher);
		m.setPublishTime("2021-05-06 08:00");
		m.setImgUrl(imgUrl);
		m.setUrl("http://msg/" + title);
		return m;
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(File f) throws Exception {
		// Open descriptors appear as symlinks under /proc/self/fd, so this only works on Linux.
		// listFiles returns null where that directory is absent.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor can close between listing and reading, so a failed read is skipped
			// rather than failing the check.
			try {
				// Compares with the real path because descriptor links point at resolved paths,
				// even when the temporary folder is reached through a symlink.
				if (Files.readSymbolicLink(fd.toPath()).equals(f.toPath().toRealPath())) {
					return true;
				}
			} catch (IOException e) {
			}
		}
		return false;
	}

	@Test
	public void morepageGridsFromShortcutBtnsReportGroupAndChild() {
		// Two shortcut groups: the first titled and holding three buttons, the second with an
		// empty title and one button.
		String json = ("{'name':'更多','shortcutBtns':[{'divider':{'title':'服务'},'data':[{'name':'a'},{'name':'b'},{'name':'c'}]},"
				+ "{'divider':{'title':''},'data':[{'name':'d'}]}]}").replace('\'', '"');
		// Going through BtnMsgParser gives the adapter group maps in exactly the shape the parser
		// produces.
		List<HashMap<String, Object>> groups = new BtnMsgParser(activity).setListBtnMsg(new String[] { json }).get(0)
				.getShortcutBtns();
		MorepageListAdapter adapter = new MorepageListAdapter(activity, groups);
		final List<String> clicks = new ArrayList<String>();
		adapter.setOnItemClickListener((group, child) -> clicks.add(group + "," + child));
		show(adapter);

		assertEquals("服务", text(list.getChildAt(0), R.id.title));
		// An empty divider title hides the second group's title bar.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rll_title).getVisibility());
		ViewGroup grid = (ViewGroup) list.getChildAt(0).findViewById(R.id.content);
		// Three buttons yield four grid cells, and the extra cell's image is disabled.
		assertEquals(4, grid.getChildCount());
		assertFalse(grid.getChildAt(3).findViewById(R.id.item_image).isEnabled());
		// Clicks report the group index, then the child index: the third cell of group 0 gives 0,2
		// and the first cell of group 1 gives 1,0.
		grid.getChildAt(2).findViewById(R.id.item_image).performClick();
		((ViewGroup) list.getChildAt(1).findViewById(R.id.content)).getChildAt(0).performClick();
		assertEquals("[0,2, 1,0]", clicks.toString());
	}

	@Test
	public void msgListColoursTagLoadsImageAndOpensUrl() throws Exception {
		// A real 16x12 PNG on disk gives the loader a file: URL it can open without any network.
		File png = tmp.newFile("m.png");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toURL().toString();
		List<ListItemMsg> items = new ArrayList<ListItemMsg>();
		// The bracketed prefix [通知] is four characters long, so the colour span is expected to end
		// at index 4.
		items.add(item("[通知]停电", "交管", url));
		// An empty image url is expected to hide this row's image view.
		items.add(item("普通", "交管", ""));
		MsgListAdapter adapter = new MsgListAdapter(activity, items);
		// Uses the application-wide cache so that the poll below can see when the load has stored
		// its result.
		adapter.setImageCache(MApplication.listImgCache);
		show(adapter);

		Spanned title = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.txv_title)).getText();
		assertEquals(4, title.getSpanEnd(title.getSpans(0, title.length(), ForegroundColorSpan.class)[0]));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imv_image).getVisibility());
		assertEquals("http://msg/普通", tap(list.getChildAt(1)));
		// Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each time so work
		// posted back to the UI thread can run.
		for (int i = 0; i < 100 && !MApplication.listImgCache.containsKey(url); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs any posted work still left once the entry appears, before the image
		// view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.imv_image);
		// The row must show the very drawable held in the cache, not a separate copy.
		assertSame(MApplication.listImgCache.get(url).get(), img.getDrawable());
		// The load must have closed its stream on the PNG.
		assertFalse(isOpen(png));
	}

	@Test
	public void msgListQueuesEachImageOnce() {
		List<Runnable> queued = new ArrayList<Runnable>();
		// Replacing the AsyncTask executor with a list add captures tasks without running them, so
		// the list size counts the loads that were started.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		List<ListItemMsg> items = new ArrayList<ListItemMsg>();
		items.add(item("图", "交管", "http://img/queued"));
		MsgListAdapter adapter = new MsgListAdapter(activity, items);
		adapter.setImageCache(new HashMap<String, SoftReference<Drawable>>());
		// Binds position 0 twice, reusing the first row while its load is still pending; only one
		// task may be queued.
		adapter.getView(0, adapter.getView(0, null, list), list);
		assertEquals(1, queued.size());
	}

	@Test
	public void mymsgRowsShowSourceAndOpenUrl() throws Exception {
		Drawable cached = new ColorDrawable(0xffff0000);
		// A pre-seeded cache entry lets the first row show its image at once, with no load.
		MApplication.listImgCache.put("http://img/my", new SoftReference<Drawable>(cached));
		List<ListItemMsg> items = new ArrayList<ListItemMsg>();
		items.add(item("[违法]超速", "交警队", "http://img/my"));
		// An empty publisher and a null image url drive the blank-row path.
		items.add(item("无来源", "", null));
		File png = tmp.newFile("my.png");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toURL().toString();
		items.add(item("未缓存", "交警队", url));
		MymsgAdapter adapter = new MymsgAdapter(activity, items);
		View row = adapter.getView(0, null, list);
		// The publisher is shown after the 来源： prefix, and the time keeps only the date part of
		// the publish time.
		assertEquals("来源：交警队", text(row, R.id.txv_publisher));
		assertEquals("2021-05-06", text(row, R.id.txv_time));
		assertSame(cached, ((ImageView) row.findViewById(R.id.imv_img)).getDrawable());
		assertEquals("http://msg/[违法]超速", tap(row));

		// Rebinding the same view for the blank item must clear all three fields rather than keep
		// row 0's values.
		adapter.getView(1, row, list);
		assertEquals("", text(row, R.id.txv_publisher));
		assertEquals("", text(row, R.id.txv_time));
		assertNull(((ImageView) row.findViewById(R.id.imv_img)).getDrawable());

		// a row whose picture is still downloading shows none of the earlier row's
		adapter.getView(0, row, list);
		adapter.getView(2, row, list);
		assertNull(((ImageView) row.findViewById(R.id.imv_img)).getDrawable());
		for (int i = 0; i < 100 && !MApplication.listImgCache.containsKey(url); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The uncached file: url finishes loading into the shared cache and its file is released.
		assertTrue(MApplication.listImgCache.containsKey(url));
		assertFalse(isOpen(png));
	}

	@Test
	public void departmentChoiceIsReportedOnce() {
		List<DepartmentPoiMsg> deps = new ArrayList<DepartmentPoiMsg>();
		for (String name : new String[] { "车管所", "交警队", "检测站" }) {
			DepartmentPoiMsg d = new DepartmentPoiMsg();
			d.setName(name);
			deps.add(d);
		}
		DepartmentPoiAdapter adapter = new DepartmentPoiAdapter(activity, deps);
		final List<String> chosen = new ArrayList<String>();
		adapter.setOnDepartmentChoosedListener(d -> chosen.add(d.getName()));
		show(adapter);
		// Showing the list already reports the first department, so one choice exists before any
		// touch.
		assertEquals("[车管所]", chosen.toString());

		// Taps the third row twice with real down and up events. Only the first tap is expected to
		// report, since the row is already chosen by the second tap.
		for (int n = 0; n < 2; n++) {
			long t = SystemClock.uptimeMillis();
			View row = list.getChildAt(2);
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[车管所, 检测站]", chosen.toString());
		// the chosen row bound again on a recycled unchecked row reports nothing
		adapter.getView(2, adapter.getView(1, null, list), list);
		assertEquals("[车管所, 检测站]", chosen.toString());
		// The checked state stays with position 2, and the first row is no longer checked.
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.chb)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chb)).isChecked());
	}
}
