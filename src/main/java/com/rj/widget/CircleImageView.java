/*
 * Clips ImageView drawing to the largest circle centred in the view, so only that disc of the
 * image shows.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件：图片按控件内最大的圆裁剪，默认居中裁剪(centerCrop)
 */
public class CircleImageView extends ImageView {
	private final Path circle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER is ImageView's default: replace it so the circle is filled
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows the current size; a 100×60 view gives
		// radius 30 at (50,30).
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
