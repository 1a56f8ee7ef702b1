/*
 * Draws a volume meter as a stack of up to ten white, slightly slanted bars rising from the
 * bottom-left, with the bar count proportional to the last value from setVolumeValue out of 16384.
 * Bar sizes are computed once in onMeasure from the first nonzero measured height. setVolumeValue
 * raises mIsFresh, and while it stays set each onDraw schedules another redraw 40 ms later until
 * stopFresh clears it.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VolumnView extends View {

	private static final String TAG = "VolumnView";

	private Paint mPaint;
	private final int MAX_VOLUMN = 16384;

	private boolean mIsFresh = false;

	private Path path;
	/**
	 * Each bar's right edge leans right by 0.2 of the vertical distance climbed.
	 */
	private final float tan = 0.2f; // 顶部斜率（竖直为底边）
	private float density = 0.0f;
	private int height = 0,mVolumeValue = 0;
	private float scale = 0, indHeight = 0, paddingHeight = 0, base = 0, nextMargin = 0, deltaX = 0, deltaTop = 0;

	public VolumnView(Context context) {
		super(context);
		init(context);
	}

	public VolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);

		path = new Path();
		

		density = this.getResources().getDisplayMetrics().density;
		mVolumeValue = 0;
	}

	public void setVolumeValue(int volumeValue) {
		Log.d("VolumeViewer", "volume is " + volumeValue);
		this.mVolumeValue = volumeValue;
		if (!mIsFresh) {
			mIsFresh = true;
		}
	}

	public void stopFresh() {
		mIsFresh = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Dimensions are fixed from the first nonzero height. Later measures with a different
		// height keep the old values.
		if (height == 0) {
			height = this.getMeasuredHeight();
			Log.v("height", "height = " + height);
			if (height != 0) {
				
				// 按控件高度计算各音量条的尺寸和间距
				scale = height / 96f;
				indHeight = 6 * scale;
				paddingHeight = 4 * scale;
				base = 20 * density;
				
				nextMargin = indHeight + paddingHeight;
				deltaX = nextMargin*tan;
				deltaTop = indHeight * tan;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 初始化第一个矩形点坐标
		float firstBottomY = height;
		float firstTopY = height - indHeight;
		float firstBottomRightX = base;
		float firstTopRightX = base + deltaTop;

		// 8192 gives level 5.0 and 5 bars, while 8193 gives 5.0006 and 6 bars, because the loop
		// runs while i < level. 0 draws nothing.
		float level = ((float) mVolumeValue / MAX_VOLUMN) * 10; // 简单将最大音量划分为10份
		if (level > 10) {
			level = 10;
		}
		Log.v(TAG, "level = " + level);
		path.reset();
		// Each pass adds a closed quadrilateral whose top edge reaches deltaTop further right than
		// its bottom. The next bar is one step higher and deltaX wider.
		for (int i = 0; i < level; i++) {
			path.moveTo(0, firstBottomY);
			path.lineTo(firstBottomRightX, firstBottomY);
			path.lineTo(firstTopRightX, firstTopY);
			path.lineTo(0, firstTopY);
			path.lineTo(0, firstBottomY);

			firstBottomY -= nextMargin;
			firstTopY -= nextMargin;
			firstBottomRightX += deltaX;
			firstTopRightX += deltaX;
		}
		canvas.drawPath(path, mPaint);
		
		// Keeps redrawing every 40 ms until stopFresh clears the flag.
		if (mIsFresh) {
			this.postInvalidateDelayed(40);
		}
	}

}
