package com.rj.widget.indicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointIndicatorTest {
	private static final int NORMAL = 0xffd0d0d0, CHOSEN = 0xff0b82cf;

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
}
