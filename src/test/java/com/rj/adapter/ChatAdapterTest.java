/*
 * Builds chat rows through ChatAdapter.getView for text, audio, map, image and notice messages. It
 * checks what each row shows and which broadcast or activity start a tap causes. Message bodies
 * are a kind prefix, a separator string and a payload, and map and image payloads split on "|".
 * row() appends to the adapter's own list, and tap() clicks a view and returns the first intent
 * the broadcast rule caught.
 */
package com.rj.adapter;

import static com.rj.pubtraffic.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.bean.ChatMsg;
import com.rj.pubtraffic.LocalBroadcasts;
import com.rj.rjwidget.R;
import com.rj.widget.chat.tools.RespectiveSpan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalBroadcasts broadcasts = new LocalBroadcasts("com.rj.traffic.PlayAudio",
			"com.rj.traffic.StopPlayAudio", "com.rj.traffic.ReceiveLocMsg", "com.rj.traffic.PreViewImg");
	/**
	 * The rule's list of sent intents; tap() clears it before each click.
	 */
	private final List<Intent> sent = broadcasts.sent;
	/**
	 * Shared with the adapter, so a message added here is visible to getView at once.
	 */
	private final List<ChatMsg> msgs = new ArrayList<ChatMsg>();
	private Activity activity;
	private ListView list;
	private ChatAdapter adapter;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		adapter = new ChatAdapter(msgs, activity);
	}

	/**
	 * Every row gets the same time and a length of 3400. getView gets no view to recycle, so each
	 * call builds a fresh row for the last position.
	 */
	private View row(int type, String msg) {
		ChatMsg m = new ChatMsg();
		m.setType(type);
		m.setMsg(msg);
		// The time carries a trailing millisecond field that the row does not show.
		m.setTime("2015-03-02 14:05:00 123");
		m.setLength(3400);
		msgs.add(m);
		return adapter.getView(msgs.size() - 1, null, list);
	}

	private Intent tap(View row, int id) {
		sent.clear();
		row.findViewById(id).performClick();
		// Idling the main looper delivers broadcasts queued by the click.
		shadowOf(Looper.getMainLooper()).idle();
		// null means the click sent none of the actions the rule listens for.
		return sent.isEmpty() ? null : sent.get(0);
	}

	private String png(String name, int w, int h) throws Exception {
		File f = tmp.newFile(name);
		// A black w×h image, used where the adapter loads a picture from disk.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	@Test
	public void textRowShowsFaceAndOpensLink() {
		row(2, "你好");
		View v = row(1, "看 @RJ_FACE@f001@ http://www.rj.com");
		Spanned text = (Spanned) ((TextView) v.findViewById(R.id.txv_msg)).getText();
		// The one face marker in the text becomes exactly one ImageSpan.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		// Clicking the link span starts an activity whose data is the link.
		text.getSpans(0, text.length(), RespectiveSpan.class)[0].onClick(v);
		assertEquals("http://www.rj.com", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("2015-03-02 14:05:00", text(v, R.id.txv_time));
		// A bare https link is also made clickable.
		v = row(1, "https://www.rj.com");
		text = (Spanned) ((TextView) v.findViewById(R.id.txv_msg)).getText();
		text.getSpans(0, text.length(), RespectiveSpan.class)[0].onClick(v);
		assertEquals("https://www.rj.com", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void audioRowTapPlaysStopsAndSkipsMissingFile() throws Exception {
		String first = tmp.newFile("1.amr").getPath();
		View v0 = row(2, "audio@@WISP_RJSOFT@@" + first);
		View v1 = row(1, "audio@@WISP_RJSOFT@@" + tmp.newFile("2.amr").getPath());
		// A length of 3400 is shown as whole seconds, 3.
		assertEquals("3\"", text(v0, R.id.txv_msg));
		Intent play = tap(v0, R.id.txv_msg);
		assertEquals("com.rj.traffic.PlayAudio", play.getAction());
		assertEquals(first, play.getStringExtra("fileName"));
		// Tapping another audio row plays that one and passes its position, 1; the first row is
		// then no longer marked as playing.
		assertEquals(1, tap(v1, R.id.txv_msg).getIntExtra("index", -1));
		assertFalse(msgs.get(0).isAudioPlaying());
		// A second tap on the row that is playing stops it.
		assertEquals("com.rj.traffic.StopPlayAudio", tap(v1, R.id.txv_msg).getAction());

		// A path that does not exist sends nothing and shows a toast instead.
		assertNull(tap(row(2, "audio@@WISP_RJSOFT@@/no/such.amr"), R.id.txv_msg));
		assertEquals("语音文件不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapRowTapSendsLocation() throws Exception {
		row(0, "通知");
		// The payload is address|lat|lng|map image path.
		View v = row(1, "map@@WISP_RJSOFT@@人民路|30.5|114.25|" + png("m.png", 32, 20));
		assertEquals("人民路", text(v, R.id.txv_address));
		assertNotNull(((ImageView) v.findViewById(R.id.imv_map)).getDrawable());
		Intent loc = tap(v, R.id.frl_map);
		assertEquals("com.rj.traffic.ReceiveLocMsg", loc.getAction());
		// Delta 0: the coordinates must come back exactly as parsed.
		assertEquals(30.5, loc.getDoubleExtra("lat", 0), 0);
		assertEquals(114.25, loc.getDoubleExtra("lng", 0), 0);
	}

	@Test
	public void imageRowTapSendsPreview() throws Exception {
		row(1, "hi");
		String src = png("src.png", 80, 40), thumb = png("thumb.png", 40, 20);
		// The payload is download URL|source path|thumbnail path.
		View v = row(2, "image@@WISP_RJSOFT@@http://h/i.png|" + src + "|" + thumb);
		// Image rows hide the text view.
		assertEquals(View.GONE, v.findViewById(R.id.txv_msg).getVisibility());
		ViewGroup.LayoutParams lp = v.findViewById(R.id.imv_map).getLayoutParams();
		// The 80×40 source and the 40×20 thumbnail are both 2:1, and the image view is sized to
		// that ratio.
		assertEquals(lp.width, 2 * lp.height);
		Intent preview = tap(v, R.id.frl_map);
		assertEquals("com.rj.traffic.PreViewImg", preview.getAction());
		assertEquals(thumb, preview.getStringExtra("ThumbImgPath"));
		assertEquals(src, preview.getStringExtra("SrcImgPath"));
		assertEquals("http://h/i.png", preview.getStringExtra("DownloadUrl"));
		// A thumbnail path that does not exist still yields a row.
		assertNotNull(row(2, "image@@WISP_RJSOFT@@http://h/j.png|" + src + "|" + tmp.getRoot() + "/gone.png"));
	}

	@Test
	public void noticeRowShowsTextAndTime() {
		row(1, "hi");
		View v = row(0, "对方已加入");
		// Notice rows have no head image.
		assertNull(v.findViewById(R.id.imv_head));
		assertEquals("对方已加入", text(v, R.id.txv_msg));
		assertEquals("2015-03-02 14:05:00", text(v, R.id.txv_time));
		// Three view types: notices plus the two message types used here as 1 and 2.
		assertEquals(3, adapter.getViewTypeCount());
	}
}
