/*
 * Keeps its own Matrix as the image transform and applies it with setImageMatrix after each
 * change. fitImage resets it to the centred fit scale whenever the drawable or the view size
 * changes. Pinch and double tap go through zoomTo, which keeps the scale between fitScale and
 * MAX_ZOOM times fitScale; drags translate the matrix directly. Both paths then call keepInBounds
 * to centre or close gaps, and the current scale is read back from the matrix's X factor.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片先按控件大小居中适配，双指缩放(最大为适配大小的4倍)，双击在放大2倍与适配大小之间切换，
 * 放大后可拖动。动画进行中(setAnim(true))不响应手势。
 */
public class ZoomImageView extends ImageView {
	private final float MAX_ZOOM = 4f;
	private final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix matrix;
	/**
	 * A reused buffer for Matrix.getValues, so reading the scale during a gesture creates no new
	 * array.
	 */
	private final float[] values = new float[9];
	private float fitScale = 1f;
	private boolean isAnim = false;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		// ImageView applies setImageMatrix only with scale type MATRIX.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector keep following the gesture for scroll
				// and double tap.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% tolerance absorbs float drift, e.g. fitScale 0.5 and a scale of 0.504
				// still count as fitted, so the tap zooms to 1.0.
				if (getScale() > fitScale * 1.01f) {
					fitImage();
				} else {
					zoomTo(fitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the previous position minus the current one, so they are
				// negated to move the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				keepInBounds();
				return true;
			}
		});
		fitImage();
	}

	/** 设置动画状态，动画进行中忽略触摸手势 */
	public void setAnim(boolean isAnim) {
		this.isAnim = isAnim;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isAnim || getDrawable() == null) {
			// Touches are still consumed while ignored, so the gesture is not passed on to other
			// handlers.
			return true;
		}
		scaleDetector.onTouchEvent(event);
		// While a pinch is in progress, the gesture detector is not fed, so two fingers do not
		// also pan or double tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 图片居中并完整显示在控件内 */
	private void fitImage() {
		Drawable d = getDrawable();
		// matrix is still null while ImageView's constructor sets android:src
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For example, a 1080×1920 view and a 2160×1080 image give min(0.5, 1.78)=0.5, and a y
		// offset of (1920-540)/2=690.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		scale = Math.max(fitScale, Math.min(scale, fitScale * MAX_ZOOM));
		// postScale multiplies the current scale, so the target is divided by it, e.g. current 1.0
		// and target 2.0 give factor 2.
		float factor = scale / getScale();
		matrix.postScale(factor, factor, focusX, focusY);
		keepInBounds();
	}

	/** 图片小于控件时居中，大于控件时不留空边 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		// mapRect turns the image's own bounds into its on-screen bounds under the current matrix.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()),
				offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float offset(float start, float end, int size) {
		if (end - start <= size) {
			// If the image fits, it is centred, e.g. size 1000 with start 100 and end 700 shifts
			// by 100 to 200..800.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			// Otherwise a gap at the start edge is closed, then a gap at the end edge; with no gap
			// there is no shift.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
