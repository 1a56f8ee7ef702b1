/*
 * Checks, on a Robolectric activity, that GuideWidget takes its width from the screen width,
 * passes progress to its RoundProgressBar child, and calls the finish listener only after a
 * delayed fade. The test moves the main looper forward by fixed amounts so the timing is
 * repeatable. The listener count must still be zero after 400 ms. After one more second it must be
 * one, and the ring must be gone.
 */
package com.rj.pubtraffic.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.rj.widget.RoundProgressBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideWidgetTest {
	/**
	 * The listener counts calls instead of setting a flag, so a second call would fail the final
	 * check for exactly one.
	 */
	private int finished;

	@Test
	public void showsProgressThenCallsFinishListenerAfterTheFade() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GuideWidget g = new GuideWidget(activity);
		g.setOnProgressFinishListener(new GuideWidget.OnProgressFinishListener() {
			public void onProgressFinish() {
				finished++;
			}
		});
		activity.setContentView(g);
		// Runs layout and posted work so the width and the child views are ready to read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		RoundProgressBar ring = (RoundProgressBar) g.getChildAt(0);
		// The expected width multiplies first and then divides as integers: a 480-pixel-wide
		// screen gives 480*264/611 = 207.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 264 / 611, g.getWidth());
		g.updateProgress(70);
		assertEquals(70, ring.getProgress());
		g.progressFinish();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(0, finished);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, ring.getVisibility());
		assertEquals(1, finished);
	}
}
