/*
 * Checks PointIndicator, which draws one circle per point: the current point in the chosen colour
 * and the rest in the normal one. A shown indicator is also expected to grow wider when given more
 * points.
 */
package com.rj.widget.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointIndicatorTest {
	/**
	 * ARGB colours the test expects for unselected and selected points.
	 */
	private static final int NORMAL = 0xffd0d0d0, CHOSEN = 0xff0b82cf;

	/**
	 * Records the paint colour of each drawCircle call, in order, without drawing anything.
	 */
	private static List<Integer> drawnColors(PointIndicator p) {
		final List<Integer> colors = new ArrayList<Integer>();
		p.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		return colors;
	}

	@Test
	public void selectedPointFollowsThePage() {
		PointIndicator p = new PointIndicator(RuntimeEnvironment.getApplication());
		p.setPointCount(3);
		p.setCurrentPoint(2);
		assertEquals(Arrays.asList(NORMAL, NORMAL, CHOSEN), drawnColors(p));
		p.setCurrentPoint(3); // past the last point: ignored
		assertEquals(Arrays.asList(NORMAL, NORMAL, CHOSEN), drawnColors(p));
		p.setCurrentPoint(0);
		assertEquals(Arrays.asList(CHOSEN, NORMAL, NORMAL), drawnColors(p));
	}

	@Test
	public void aShownIndicatorResizesToANewCount() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PointIndicator p = new PointIndicator(activity);
		activity.setContentView(p);
		p.setPointCount(3);
		// Idling runs the layout pass, so the width read afterwards reflects three points.
		shadowOf(Looper.getMainLooper()).idle();
		int width = p.getWidth();
		p.setPointCount(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.getWidth() > width);
	}
}
