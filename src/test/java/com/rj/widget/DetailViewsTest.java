/*
 * Checks two detail views in a Robolectric activity. The contact test fills a PersonMsg and a
 * preloaded image cache, then reads the labelled fields, the phone rows built for each number, and
 * the intents that the SMS and call buttons start. The image tests read ZoomImageView's matrix
 * scale after fitting and after a double tap, and send title-bar clicks into the shared log.
 */
package com.rj.widget;

import static com.rj.pubtraffic.TestViews.click;
import static com.rj.pubtraffic.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rj.bean.PersonMsg;
import com.rj.rjwidget.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ContactMsgView and ImageCheckView. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewsTest {
	private Activity activity;
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void contactShowsFieldsAndCallsOrTextsNumbers() {
		PersonMsg p = new PersonMsg();
		p.setUserName("李四");
		p.setUserNum("007");
		p.setDepName("运管处");
		p.setMobile1("13800000000");
		p.setTelephone("010-1234");
		p.setImgUrl("http://localhost/head.png");
		// The head image is cached under the person's imgUrl so the view can take it from the
		// cache instead of loading the URL. The assertSame below checks that this exact drawable
		// is used.
		HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
		Drawable head = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		cache.put(p.getImgUrl(), new SoftReference<Drawable>(head));
		ContactMsgView v = new ContactMsgView(activity);
		v.setFriendMsg(p, cache);
		assertEquals("姓名：李四", text(v, R.id.txv_name));
		assertEquals("编号：007", text(v, R.id.txv_num));
		assertEquals("所属部门：运管处", text(v, R.id.txv_dep));
		assertSame(head, ((ImageView) v.findViewById(R.id.imv_head)).getDrawable());
		ViewGroup rows = (ViewGroup) v.findViewById(R.id.ll_phone_container);
		// One row per number given, the mobile first and then the landline, so there are two rows.
		assertEquals(2, rows.getChildCount());
		assertEquals("座机电话：", text(rows.getChildAt(1), R.id.txv_type));
		// The landline row hides its SMS button, so only the mobile row can send texts.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_sms).getVisibility());
		rows.getChildAt(0).findViewById(R.id.btn_sms).performClick();
		// getNextStartedActivity returns the next started intent and removes it, so each click is
		// checked right after it happens.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000000", sms.getDataString());
		rows.getChildAt(1).findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-1234", call.getDataString());
	}

	@Test
	public void imageCheckFitsImageAndZoomsOnDoubleTap() {
		ImageCheckView v = new ImageCheckView(activity);
		activity.setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
		ZoomImageView ziv = v.getImageView();
		ziv.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		// The fit scale is the smaller of the width and height ratios, so the whole 100×50 image
		// shows. In a 480×800 view this is min(4.8, 16) = 4.8.
		float fit = Math.min(ziv.getWidth() / 100f, ziv.getHeight() / 50f);
		assertEquals(fit, scale(ziv), 0.001f);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two taps 100 ms apart at the same point, each a down followed by an up 20 ms later,
			// make a double tap.
			ziv.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
			ziv.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 20, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		// A double tap must double the fitted scale.
		assertEquals(2 * fit, scale(ziv), 0.001f);
	}

	/**
	 * Reads the horizontal scale factor from the image matrix.
	 */
	private static float scale(ImageView v) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void imageCheckTitleBarButtonsCallTheListener() {
		ImageCheckView v = new ImageCheckView(activity);
		v.setTitleBarListener(new TopBar.TopBarBtnListener() {
			public void topLeftBtnOnclick() {
				log.append("back;");
			}

			public void topRightBtnOnclick() {
				log.append("send;");
			}
		});
		// Without any setup, the title bar already has the title 预览 and the buttons 返回 and 发送.
		assertEquals("预览", v.getTitleBar().getTitle());
		click(v, "返回");
		click(v, "发送");
		assertEquals("back;send;", log.toString());
		// The progress bar starts hidden.
		assertEquals(View.GONE, v.getProgressBar().getVisibility());
	}
}
