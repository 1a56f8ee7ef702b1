/*
 * Exercises the homepage grid, news-row and image-pager adapters under Robolectric, each built
 * around a plain Activity created in setUp. Adapters are attached to a real ListView or ViewPager
 * wherever layout matters, and the main looper is idled so rows are laid out and posted work runs
 * before anything is asserted. Row clicks that open a page are observed through the
 * LocalBroadcasts rule, whose sent list collects the broadcast intents. Image loads are observed
 * either by capturing the AsyncTask executor or by polling the shared SoftReference cache until
 * the background load stores its drawable.
 */
package com.rj.adapter;

import static com.rj.pubtraffic.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.LocalBroadcasts;
import com.rj.pubtraffic.jsonParser.BtnMsgParser;
import com.rj.rjwidget.R;
import com.rj.tools.ParserListJson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;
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
public class ListAdaptersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalBroadcasts broadcasts = new LocalBroadcasts("com.rj.traffic.openRightSlidePage");
	/**
	 * Field initialisers run in declaration order, so broadcasts already exists here; this keeps a
	 * reference to the rule's list, and intents sent later in a test appear in it.
	 */
	private final List<Intent> sent = broadcasts.sent;
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so views passed to
		// setContentView are attached to a live window and get laid out.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void homepageGridsFromShortcutBtnsReportGroupAndChild() {
		// Single quotes become double quotes to form valid JSON: two groups, the first with a
		// divider title and two enabled buttons, the second with no divider and one button
		// disabled by "enable":"false".
		String json = ("{'name':'首页','shortcutBtns':[{'divider':{'title':'常用'},'data':[{'name':'违法','enable':'true'},"
				+ "{'name':'路况','enable':'true'}]},{'data':[{'name':'办事','enable':'true'},{'name':'停用','enable':'false'}]}]}")
				.replace('\'', '"');
		// The parser takes an array of page JSON strings; get(0) is the only page, and
		// getShortcutBtns yields one map per group.
		List<HashMap<String, Object>> groups = new BtnMsgParser(activity).setListBtnMsg(new String[] { json }).get(0)
				.getShortcutBtns();
		HomepageListAdapter adapter = new HomepageListAdapter(activity, groups);
		final List<String> clicks = new ArrayList<String>();
		adapter.setOnItemClickListener((group, child) -> clicks.add(group + "," + child));
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Idling lets the ListView measure and lay out its rows, so getChildAt returns real row
		// views.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("常用", text(list.getChildAt(0), R.id.title));
		// The second group has no divider, so its title bar is hidden.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rll_title).getVisibility());
		ViewGroup grid = (ViewGroup) list.getChildAt(1).findViewById(R.id.content);
		assertEquals("办事", text(grid.getChildAt(0), R.id.item_text));
		grid.getChildAt(0).findViewById(R.id.item_image).performClick();
		// Clicking the first button of the second group reports group index 1 and child index 0,
		// recorded as "1,0".
		assertEquals("[1,0]", clicks.toString());
		assertFalse(grid.getChildAt(1).findViewById(R.id.item_image).isEnabled());
	}

	@Test
	public void mListQueuesEachImageOnce() {
		List<Runnable> queued = new ArrayList<Runnable>();
		// The executor is replaced by a list add, so AsyncTasks are queued and never run; the list
		// size counts how many image loads were started.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		List<ListItemMsg> items = new ParserListJson(activity, "{\"msg\":[{\"title\":\"图\",\"publishTime\":\"2020-01-01\",\"imgUrl\":\"http://img/q\"}]}")
				.getListBtnMsg();
		MListAdapter adapter = new MListAdapter(activity, items);
		// An empty cache makes the image URL miss, so binding the row must queue a load.
		adapter.setImageCache(new HashMap<String, SoftReference<Drawable>>());
		// The row returned by the first getView is passed back as convertView for the same
		// position; one queued task means rebinding the same URL does not start a second load.
		adapter.getView(0, adapter.getView(0, null, new ListView(activity)), new ListView(activity));
		assertEquals(1, queued.size());
	}

	@Test
	public void mListRowsColourTagAndOpenUrl() {
		List<ListItemMsg> items = new ParserListJson(activity, ("{'msg':[{'title':'[公告]春运','url':'http://a/1','publisher':'交管',"
				+ "'publishTime':'2020-01-01 12:00'},{'title':'[未闭合','url':'http://a/2','publisher':'p','publishTime':'2020-02-02'}]}")
				.replace('\'', '"')).getListBtnMsg();
		MListAdapter adapter = new MListAdapter(activity, items);
		View row = adapter.getView(0, null, new ListView(activity));
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.txv_title)).getText();
		ForegroundColorSpan tag = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		// The coloured span ends at 4, the length of the bracketed tag "[公告]", so only the tag is
		// tinted.
		assertEquals(4, title.getSpanEnd(tag));
		assertEquals(activity.getResources().getColor(R.color.theme_color), tag.getForegroundColor());
		// The publish time "2020-01-01 12:00" is shown as the date part alone.
		assertEquals("2020-01-01", text(row, R.id.txv_time));
		// The item has no imgUrl, so the image view is gone.
		assertEquals(View.GONE, row.findViewById(R.id.imv_image).getVisibility());
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the row click has broadcast the item's url as the "url" extra.
		assertEquals("http://a/1", sent.get(0).getStringExtra("url"));

		// Rebinding the same row with the second item, whose title opens "[" but never closes it,
		// must leave no colour span from the earlier binding; the parent is null here.
		adapter.getView(1, row, null);
		CharSequence plain = ((TextView) row.findViewById(R.id.txv_title)).getText();
		assertEquals(0, ((Spanned) plain).getSpans(0, plain.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void pagerImagesLoadAndReportTheirUrl() throws Exception {
		File png = tmp.newFile("g.png");
		// A real 20x10 PNG is written so the background loader can decode it from a file URL.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toURL().toString();
		HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
		Drawable cached = new ColorDrawable(0xff0000ff);
		List<ImageView> pages = new ArrayList<ImageView>();
		// Page 0 points at the file URL, which is not cached; pages 1 and 2 point at URLs
		// pre-cached with the same ColorDrawable instance.
		for (int i = 0; i < 3; i++) {
			ListItemMsg m = new ListItemMsg();
			m.setImgUrl(i == 0 ? url : "http://img/" + i);
			cache.put("http://img/" + i, new SoftReference<Drawable>(cached));
			m.setUrl("http://page/" + i);
			ImageView iv = new ImageView(activity);
			// The tag carries the ListItemMsg that supplies the page's image URL and the url
			// reported on click.
			iv.setTag(m);
			pages.add(iv);
		}
		PAdapter adapter = new PAdapter(pages);
		adapter.setImageCache(cache);
		final List<String> clicks = new ArrayList<String>();
		adapter.setOnImgClickListner(u -> clicks.add(u));
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(adapter);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		// With ViewPager's default off-screen limit of one, page 1 is instantiated alongside page
		// 0 and takes the cached drawable itself, so assertSame holds.
		assertSame(cached, pages.get(1).getDrawable());
		pager.setCurrentItem(1, false);
		pages.get(1).performClick();
		pages.get(0).performClick();
		// Clicks are reported in the order performed, each with the page's url rather than its
		// image URL.
		assertEquals("[http://page/1, http://page/0]", clicks.toString());

		// Polls for up to 100 × 50 ms = 5 s until the background load has stored the file URL in
		// the cache, idling so posted results can run.
		for (int i = 0; i < 100 && !cache.containsKey(url); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle delivers the drawable to the view after the cache entry appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cache.get(url).get(), pages.get(0).getDrawable());
	}
}
