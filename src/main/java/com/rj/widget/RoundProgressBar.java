/*
 * setProgress clamps the value and posts a redraw, and onDraw works out everything from that value
 * and the view size on each pass. It draws a grey ring, then a blue arc over it, and the
 * percentage as text in the centre.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比。进度范围0~getMax()。
 */
public class RoundProgressBar extends View {
	private final int max = 100;
	/**
	 * volatile because setProgress may run on a worker thread while onDraw reads the value on the
	 * UI thread.
	 */
	private volatile int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，超出0~max时取边界值。可在非UI线程调用(重绘通过postInvalidate)。
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float ringWidth = 4 * getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is inset by half the stroke so the ring stays inside the view, e.g. 100px at
		// density 2: stroke 8, radius 46.
		float radius = Math.min(cx, cy) - ringWidth / 2;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.parseColor("#d0d0d0"));
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.parseColor("#2a8ce5"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 starts the arc at the top, and the sweep goes clockwise; progress 25 of 100 sweeps
		// 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
		canvas.drawText(progress * 100 / max + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
