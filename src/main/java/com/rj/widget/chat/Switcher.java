/*
 * A toggle switch that draws a rounded "off" background, an "on" background faded in over it, and
 * a sliding knob, all pre-rendered as bitmaps. Sizes and colors come from the first constructor's
 * arguments or from XML attributes, and initBitmap turns them into the three bitmaps, which also
 * fix the measured size. Touch handling writes the shared fields downX, nowX, onSlip and isOpen
 * and then invalidates, and onDraw reads only those fields. setColor and setPadding change inputs
 * and re-render the bitmaps, and setChecked changes the state without notifying the listener.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rj.rjwidget.R;

/**
 * 自定义开关控件
 * 
 */
public class Switcher extends View {

	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slipper_btn;
	private OnChangedListener listener;

	private Paint bgPaint;
	private Paint slideblockPaint;

	private Matrix matrix;

	/**
	 * downX sets how opaque the "on" background is and nowX sets where the knob sits while
	 * dragging. Both are view x coordinates in pixels.
	 */
	private float downX = 0f, nowX = 0f;

	/**
	 * onSlip is true from an in-bounds ACTION_DOWN until up or cancel. While it is true the knob
	 * follows nowX instead of isOpen.
	 */
	private boolean onSlip = false;
	private boolean isOpen = false;

	private float padding = 0f;/*view的内边距*/
	private float width = 0f;/*view的宽度*/
	private float height = 0f;/*view的高度*/
	private float cornerRadius = 0f;/*(角)圆半径*/

	/** 关闭时的颜色 */
	private int normalColor;
	/** 打开时的颜色 */
	private int openedColor;
	/** 滑块的颜色 */
	private int slideblockColor;

	public Switcher(Context context, float width, float height) {
		super(context);
		float d = context.getResources().getDisplayMetrics().density;
		this.width = width;
		this.height = height;
		// Defaults scale with screen density: at density 2, padding is 4px and the corner radius
		// is 14px.
		padding = 2 * d;
		cornerRadius = 7 * d;
		normalColor = Color.parseColor("#777777");
		openedColor = Color.parseColor("#0b82cf");
		slideblockColor = Color.WHITE;
		init();
	}

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		// XML attributes override the defaults, with width and height defaulting to 100dp by 30dp.
		// The TypedArray is recycled after the last read.
		TypedArray tarr = context.obtainStyledAttributes(attrs, R.styleable.Switcher);
		padding = tarr.getDimension(R.styleable.Switcher_padding, 2 * d);
		width = tarr.getDimension(R.styleable.Switcher_bgWidth, 100 * d);
		height = tarr.getDimension(R.styleable.Switcher_bgHeight, 30 * d);
		cornerRadius = tarr.getDimension(R.styleable.Switcher_cornerRaidus,
				7 * d);
		normalColor = tarr.getColor(R.styleable.Switcher_normalColor,
				Color.parseColor("#777777"));
		openedColor = tarr.getColor(R.styleable.Switcher_openedColor,
				Color.parseColor("#0b82cf"));
		slideblockColor = tarr.getColor(R.styleable.Switcher_slideblockColor,
				Color.WHITE);
		tarr.recycle();
		init();
	}

	/**
	 * Must run after size, padding and colors are set, because initBitmap reads all of them.
	 */
	public void init() {
		matrix = new Matrix();
		bgPaint = new Paint();
		slideblockPaint = new Paint();
		initBitmap();
	}

	private void initBitmap() {
		GradientDrawable drOn = new GradientDrawable(),
				drOff = new GradientDrawable(),
				drSlipper = new GradientDrawable();
		drOn.setColor(openedColor);
		drOn.setCornerRadius(cornerRadius);
		drOff.setColor(normalColor);
		drOff.setCornerRadius(cornerRadius);
		drSlipper.setColor(slideblockColor);
		// The knob radius is the outer radius minus padding, e.g. 14 - 4 = 10px.
		drSlipper.setCornerRadius(cornerRadius - padding);
		
		// Earlier bitmaps are recycled before replacement, because setColor and setPadding call
		// this method again.
		if(bg_on != null && !bg_on.isRecycled()){
			bg_on.recycle();
		}
		if(bg_off != null && !bg_off.isRecycled()){
			bg_off.recycle();
		}
		if(slipper_btn != null && !slipper_btn.isRecycled()){
			slipper_btn.recycle();
		}
 
		bg_on = drawableToBitmap(drOn, (int) width, (int) height);
		bg_off = drawableToBitmap(drOff, (int) width, (int) height);
		// The knob is half the width minus padding and the height minus twice the padding. With
		// 200x60 and padding 4 it is 96x52.
		slipper_btn = drawableToBitmap(drSlipper,
				(int) (width / 2 - padding), (int) (height - padding * 2));
	}

	/**
	 * Paints the drawable into a new ARGB_4444 bitmap of exactly the given size.
	 * Bitmap.createBitmap throws for a zero or negative width or height.
	 */
	private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is always the off bitmap's size, whatever the parent's specs.
		int h = bg_off.getHeight();
		int w = bg_off.getWidth();
		setMeasuredDimension(w, h);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bgPaint.setAlpha(255);
		// The off background is drawn fully opaque, and the on background is then layered over it
		// with a variable alpha.
		canvas.drawBitmap(bg_off, matrix, bgPaint);

		// Maps downX across the knob's travel to 0..1, clamps it, and squares it. With a 200px
		// width, 96px knob and padding 4: (100 - 48 - 4) / (200 - 96 - 8) = 0.5, squared to 0.25,
		// giving alpha 64.
		float alpha = (downX - slipper_btn.getWidth() / 2 - padding)
				/ (bg_on.getWidth() - slipper_btn.getWidth() - 2 * padding);
		if (alpha > 1.0f) {
			alpha = 1.0f;
		} else if (alpha < 0.0f) {
			alpha = 0.0f;
		}
		alpha = alpha * alpha;
		bgPaint.setAlpha((int) (255f * alpha + 0.5f));
		canvas.drawBitmap(bg_on, matrix, bgPaint);

		float x = 0f;
		// While dragging, the knob is centered on the finger. Past the right edge, x is the width
		// minus half a knob, which the clamp below pulls back.
		if (onSlip) {
			if (nowX >= bg_on.getWidth()) {
				x = bg_on.getWidth() - slipper_btn.getWidth() / 2;
			} else {
				x = nowX - slipper_btn.getWidth() / 2;
			}
		} else {
			if (isOpen) {
				x = bg_on.getWidth() - slipper_btn.getWidth();
			} else {
				x = 0;
			}
		}

		// This clamp keeps the whole knob inside the background.
		if (x < 0) {
			x = 0;
		} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
			x = bg_on.getWidth() - slipper_btn.getWidth();
		}

		// Insets the knob from the edges. In the open state above, x = 104 exceeds 100, so it
		// becomes 100 and leaves 4px on the right; a small x is raised to the padding.
		if (x > bg_on.getWidth() - slipper_btn.getWidth() - padding) {
			x -= padding;
		} else if (x < padding) {
			x = padding;
		}

		// A top offset of padding centers the knob, whose height is the total height minus twice
		// the padding.
		canvas.drawBitmap(slipper_btn, x, padding, slideblockPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnTouched = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the bitmap goes to View's handling and starts no slide.
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight()) {
				return super.onTouchEvent(event);
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			downX = event.getX();
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean lastStatus = isOpen;
			onSlip = false;
			// The release position alone decides the state: at or past half the width (100 of 200)
			// turns the switch on.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				isOpen = true;
				nowX = bg_on.getWidth() - slipper_btn.getWidth();
				// downX at the full width makes the fade alpha clamp to 1, while 0 makes it 0.
				downX = bg_off.getWidth();
			} else {
				isOpen = false;
				nowX = 0;
				downX = nowX;
			}
			// XOR means the listener hears only actual state changes, not a release that leaves
			// the state as it was.
			if (listener != null && (isOpen ^ lastStatus)) {
				listener.OnChanged(Switcher.this, isOpen);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A drag taken over by a parent settles back to the state it started from.
			onSlip = false;
			// setChecked resets downX and nowX to the edge for the unchanged state, and does not
			// call the listener.
			setChecked(isOpen);
			break;
		default:
			break;
		}
		invalidate();
		// Every action except an out-of-bounds press is consumed, so the rest of the gesture keeps
		// arriving here.
		return isOnTouched;
	}

	/**
	 * 设置状态监听接口
	 * 
	 * @param listener
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置开关状态
	 * 
	 * @param isOpen
	 */
	public void setChecked(boolean isOpen) {
		// Sets the state without calling the listener. The full width or 0 in downX also fixes the
		// fade at 1 or 0.
		if (isOpen) {
			nowX = bg_off.getWidth();
		} else {
			nowX = 0;
		}
		downX = nowX;
		this.isOpen = isOpen;
		invalidate();
	}

	/**
	 * 设置颜色
	 * 
	 * @param normalColor
	 *            关闭时的颜色
	 * @param openedColor
	 *            点开时的颜色
	 * @param slideblockColor
	 *            滑块的颜色
	 */
	public void setColor(int normalColor, int openedColor, int slideblockColor) {
		// Re-renders all three bitmaps with the new colors. postInvalidate lets callers use this
		// off the UI thread.
		this.normalColor = normalColor;
		this.openedColor = openedColor;
		this.slideblockColor = slideblockColor;
		this.initBitmap();
		this.postInvalidate();
	}

	/**
	 * 设置内边距
	 * 
	 * @param padding
	 */
	public void setPadding(float padding) {
		// Only the knob's size and radius depend on padding, so the background bitmaps and the
		// measured size stay the same.
		this.padding = padding;
		this.initBitmap();
		this.postInvalidate();
	}

	/**
	 * 状态发生改变监听器
	 * 
	 */
	public interface OnChangedListener {
		/**
		 * 回调函数
		 * 
		 * @param sw
		 *            点击的控件
		 * @param isChecked
		 *            状态
		 */
		void OnChanged(Switcher sw, boolean isChecked);
	}

}
