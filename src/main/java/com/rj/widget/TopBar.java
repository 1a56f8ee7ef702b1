/*
 * A title bar built in code: init adds a centred single-line title, and addLeftBtn and addRightBtn
 * go through setBtn to create or update a text button pinned to one side. onMeasure measures the
 * buttons first and widens the title's side margins to at least the wider button, so the centred
 * title does not run under either button. Each button swaps its text colour and background while
 * touched. A click listener, with an optional one-second guard against repeat clicks, forwards the
 * click to the single TopBarBtnListener.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.rjwidget.R;

/**
 * 标题栏：居中的标题，左右各一个文字按钮。按钮直接放在本RelativeLayout中，高度固定为标题栏高度(48dp)。
 */
public class TopBar extends RelativeLayout {
	private final int BAR_HEIGHT = 48; // dp
	// 不可重复点击的按钮，两次点击间隔小于此值(毫秒)时忽略后一次
	private final long CLICK_INTERVAL = 1000;

	private TextView txvTitle;
	private TextView btnLeft;
	private TextView btnRight;
	private TopBarBtnListener listener;
	private int barHeight;
	private int titleMargin;

	public TopBar(Context context) {
		super(context);
		init();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// 48dp is rounded to pixels, e.g. density 3 gives 144.5, which becomes 144.
		barHeight = (int) (BAR_HEIGHT * density + 0.5f);
		// A background given in XML stays; otherwise the theme colour is used.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.theme_color));
		}
		txvTitle = new TextView(getContext());
		txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txvTitle.setTextColor(Color.WHITE);
		txvTitle.setGravity(Gravity.CENTER);
		txvTitle.setSingleLine(true);
		txvTitle.setEllipsize(TextUtils.TruncateAt.END);
		titleMargin = (int) (70 * density + 0.5f);
		// The title is as tall as the bar, and its CENTER gravity places the text in the middle
		// vertically.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
		lp.addRule(CENTER_IN_PARENT);
		addView(txvTitle, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The centred title keeps clear of the wider button on both sides, and 70dp at least
		int margin = titleMargin;
		for (TextView btn : new TextView[] { btnLeft, btnRight }) {
			if (btn != null) {
				// An UNSPECIFIED width gives each button's natural text width, and an EXACTLY
				// height matches the bar.
				btn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
				// For example, a 60px left button, a 150px right button and a 105px titleMargin
				// give a margin of 150 on both sides, which keeps the title centred.
				margin = Math.max(margin, btn.getMeasuredWidth());
			}
		}
		((LayoutParams) txvTitle.getLayoutParams()).setMargins(margin, 0, margin, 0);
		// The margins are set before super.onMeasure, so this measure pass already uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setTitle(String title) {
		txvTitle.setText(title);
	}

	public String getTitle() {
		return txvTitle.getText().toString();
	}

	public void setTitleTextColor(int color) {
		txvTitle.setTextColor(color);
	}

	public void setTopBarBtnListener(TopBarBtnListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置左侧按钮，重复调用时更新同一个按钮
	 * 
	 * @param normalBg
	 *            正常背景，为null时不改变背景
	 * @param touchedBg
	 *            触摸背景，为null时触摸不换背景
	 * @param normalTxtColor
	 *            文字颜色，如"#ffffff"，为null时为白色
	 * @param touchedTxtColor
	 *            触摸时文字颜色，为null时同正常颜色
	 * @param btnText
	 *            文字
	 * @param canRepeatClick
	 *            false时忽略间隔小于1秒的连续点击
	 */
	public void addLeftBtn(Drawable normalBg, Drawable touchedBg, String normalTxtColor,
			String touchedTxtColor, String btnText, boolean canRepeatClick) {
		// Passing the current field lets a repeat call restyle the existing button instead of
		// adding a second one.
		btnLeft = setBtn(btnLeft, ALIGN_PARENT_LEFT, normalBg, touchedBg, normalTxtColor,
				touchedTxtColor, btnText, canRepeatClick, true);
	}

	/** 设置右侧按钮，参数同addLeftBtn */
	public void addRightBtn(Drawable normalBg, Drawable touchedBg, String normalTxtColor,
			String touchedTxtColor, String btnText, boolean canRepeatClick) {
		btnRight = setBtn(btnRight, ALIGN_PARENT_RIGHT, normalBg, touchedBg, normalTxtColor,
				touchedTxtColor, btnText, canRepeatClick, false);
	}

	/** 右侧按钮，未添加时为null；其LayoutParams为RelativeLayout.LayoutParams */
	public TextView getRightBtn() {
		return btnRight;
	}

	@SuppressWarnings("deprecation")
	private TextView setBtn(TextView btn, int align, final Drawable normalBg, final Drawable touchedBg,
			String normalTxtColor, String touchedTxtColor, String btnText, final boolean canRepeatClick,
			final boolean isLeft) {
		if (btn == null) {
			// The view and its alignment are created only on the first call; later calls change
			// only the text, colours, background and listeners.
			btn = new TextView(getContext());
			btn.setGravity(Gravity.CENTER);
			btn.setSingleLine(true);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
			btn.setPadding(padding, 0, padding, 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
			lp.addRule(align);
			lp.addRule(CENTER_VERTICAL);
			addView(btn, lp);
		}
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		final int normalColor = normalTxtColor == null ? Color.WHITE : Color.parseColor(normalTxtColor);
		final int touchedColor = touchedTxtColor == null ? normalColor : Color.parseColor(touchedTxtColor);
		btn.setText(btnText);
		btn.setTextColor(normalColor);
		if (normalBg != null) {
			btn.setBackgroundDrawable(normalBg);
		}
		// Each call replaces both listeners, so only the latest colours and backgrounds are used.
		btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView txv = (TextView) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					txv.setTextColor(touchedColor);
					if (touchedBg != null) {
						txv.setBackgroundDrawable(touchedBg);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					txv.setTextColor(normalColor);
					if (normalBg != null) {
						txv.setBackgroundDrawable(normalBg);
					}
					break;
				}
				// false: the click listener still gets the tap
				return false;
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			// Each click listener keeps its own timestamp, so a later setBtn call starts the
			// repeat guard again.
			private long lastClickTime = 0;

			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// For example, with clicks at t and t+600ms, the second is ignored, while a click
				// at t+1000ms is accepted; the first click always passes because the timestamp
				// starts at 0.
				if (!canRepeatClick && now - lastClickTime < CLICK_INTERVAL) {
					return;
				}
				// The time is recorded even when no listener is set, so the guard still counts
				// that click.
				lastClickTime = now;
				if (listener == null) {
					return;
				}
				if (isLeft) {
					listener.topLeftBtnOnclick();
				} else {
					listener.topRightBtnOnclick();
				}
			}
		});
		return btn;
	}

	/**
	 * One listener receives both sides; which method is called depends on the isLeft flag captured
	 * in setBtn.
	 */
	public interface TopBarBtnListener {
		void topLeftBtnOnclick();

		void topRightBtnOnclick();
	}
}
