/*
 * Tests ProgressLayout with its LoadingWidget, and GuideWidget, in a Robolectric activity. The
 * progress test walks one sequence of states: hidden, loading, failed with a reload button,
 * reloading, and finished. At each step it checks the widget's visibility and message. The guide
 * test reuses the reloads counter for the finish listener and moves the main looper forward by
 * fixed amounts, so the listener must fire only after the fade.
 */
package com.rj.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rj.rjwidget.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** LoadingWidget inside ProgressLayout, and com.rj.widget.GuideWidget. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {
	private Activity activity;
	private int reloads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void progressLayoutLoadsFailsAndReloads() {
		View content = new View(activity);
		ProgressLayout pl = new ProgressLayout(activity, content);
		pl.setOnReloadListener(new LoadingWidget.OnReloadListener() {
			public void onReload() {
				reloads++;
			}
		});
		View widget = pl.getChildAt(1);
		TextView message = (TextView) widget.findViewById(R.id.txv_message);
		assertEquals(content, pl.getContentView());
		assertEquals(View.GONE, widget.getVisibility());
		pl.startLoad();
		assertEquals(View.VISIBLE, widget.getVisibility());
		pl.loadErr();
		assertEquals(View.VISIBLE, widget.findViewById(R.id.btn_reload).getVisibility());
		assertEquals("内容加载失败\n点击重新加载", message.getText().toString());
		// The reload click calls the listener once and puts the message back to 正在加载.
		widget.findViewById(R.id.btn_reload).performClick();
		assertEquals(1, reloads);
		assertEquals("正在加载", message.getText().toString());
		pl.finishLoad();
		assertEquals(View.GONE, widget.getVisibility());
	}

	@Test
	public void guideWidgetShowsProgressThenCallsFinishListener() {
		GuideWidget g = new GuideWidget(activity);
		g.setOnProgressFinishListener(new GuideWidget.OnProgressFinishListener() {
			public void onProgressFinish() {
				reloads++;
			}
		});
		activity.setContentView(g);
		shadowOf(Looper.getMainLooper()).idle();
		// The ring is taken as the GuideWidget's first child.
		RoundProgressBar ring = (RoundProgressBar) g.getChildAt(0);
		g.updateProgress(40);
		assertEquals(40, ring.getProgress());
		g.progressFinish();
		// After 400 ms the fade is still running and the listener has not been called. One second
		// later it has run once and the ring is gone.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(0, reloads);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, ring.getVisibility());
		assertEquals(1, reloads);
	}
}
