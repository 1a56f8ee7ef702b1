/*
 * A vertical index bar that draws the 27 entries of letters in equal-height rows and maps the
 * touch position to a row index. Touch events update choose, which onDraw uses to colour the
 * selected row. They also show a popup with that letter in the centre of the window and pass the
 * character to the listener. Releasing or cancelling the touch hides the popup, drops the
 * background and resets choose to -1, so the next press always counts as a new selection.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 搜索框的字符选择模块，选取一个用来搜索的首字母，
 */
public class CharSwitcher extends View {

	private char[] letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', '#' };// 选项

	private int choose = -1;// 选择项的索引位置
	private Paint paint;
	private boolean showBkg = false;
	private PopupWindow pop;
	private TextView txv;

	public CharSwitcher(Context context) {
		super(context);
		init(context);
	}

	public CharSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CharSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化绘图设备
	 */
	private void init(Context c) {
		paint = new Paint();
		float scale = c.getResources().getDisplayMetrics().density;
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(12 * scale);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		txv = new TextView(c);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(POPWINDOW_BG));
		gd.setCornerRadius(5 * scale);
		txv.setBackgroundDrawable(gd);
		txv.setGravity(Gravity.CENTER);
		txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
		txv.setTextColor(Color.WHITE);
		int popSize = (int) (75 * scale);
		// The popup is a 75dp square that does not take focus, so the bar keeps receiving the rest
		// of the gesture.
		pop = new PopupWindow(txv, popSize, popSize, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor(SWITCHER_BG));// 背景
		}
		int height = getHeight();
		int width = getWidth();
		// Each row gets an equal share of the view height, e.g. a 540 px tall view gives 20 px per
		// letter.
		float singleHeight = (float) height / CHAR_COUNT;
		for (int i = 0; i < CHAR_COUNT; i++) {
			paint.setColor(Color.parseColor(SWITCHER_TEXT_COLOR));// 设置文字颜色
			if (i == choose) {
				paint.setColor(Color.parseColor(SWITCHER_SELECT_TEXT_COLOR));// 颜色
			}
			FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			float xPos = width / 2;// x坐标点
			// Centres the text vertically in row i: with a 20 px row, font top -11 and bottom 3,
			// (20 - 3 - 11) / 2 = 3, minus top gives a baseline at i * 20 + 14, so the glyph spans
			// 3..17 inside its row.
			float yPos = i * singleHeight + (singleHeight - fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;// y坐标点
			canvas.drawText(String.valueOf(letters[i]), xPos, yPos, paint);
		}

	}

	/**
	 * Field initialisers run in textual order, and letters is declared above this one, so the
	 * count is 27 here.
	 */
	private final int CHAR_COUNT = letters.length;// 字符数
	private OnTouchingLetterChangedListener listener;
	// 事件监听器
	private final String SWITCHER_BG = "#40000000";
	private final String SWITCHER_TEXT_COLOR = "#666666";
	private final String SWITCHER_SELECT_TEXT_COLOR = "#0b82cf";
	private final String POPWINDOW_BG = "#80000000";

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();// 点击y
		int oldChoose = choose;// 前一个点击着的选择项的索引
		// Scales the touch y to a row, e.g. y = 100 in a 540 px view gives 100 / 540 * 27 = 5, the
		// letter 'F'. A finger dragged above or below the view yields an out-of-range value, so it
		// is clamped to the first or last row.
		int index = (int) (y / getHeight() * CHAR_COUNT);// 当前点击着的选择项的索引
		if (index >= CHAR_COUNT) {
			index = CHAR_COUNT - 1;
		} else if (index < 0) {
			index = 0;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 压下
			showBkg = true;
			// The popup is only shown on press; later moves just change its text.
			if (oldChoose != index && index >= 0 && index < CHAR_COUNT) {
				// 在刚点击区间的时候
				txv.setText(String.valueOf(letters[index]));
				pop.showAtLocation(this, Gravity.CENTER, 0, 0);
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				choose = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:// 滑动
			if (oldChoose != index && index >= 0 && index < CHAR_COUNT) {
				// 滑动的时候
				txv.setText(String.valueOf(letters[index]));
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				choose = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:// 弹起
			// The release reports the letter under the finger again, so a listener can receive the
			// same character twice in one gesture.
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			pop.dismiss();
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:// 被判定为取消事件，比如滑动消失了？
			pop.dismiss();
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	/**
	 * 设置事件监听器
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	/**
	 * 内部事件监听器接口
	 * 
	 */
	public interface OnTouchingLetterChangedListener {
		/**
		 * 发射点击字符事件，参数为当前选择的字符
		 * 
		 * @param c
		 */
		void onTouchingLetterChanged(char c);
	}

}
