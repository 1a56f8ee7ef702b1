/*
 * A horizontal scroll view holding a TitleStrip, a LinearLayout of TextViews built from a title
 * list. The selected field decides the text colours and the scroll position, and linePosition with
 * lineOffset decides the underline. TitleStrip draws the underline after its children, moving it
 * between the current title's edges and the next title's edges by the offset. setChangeTitle snaps
 * the line onto one title, and setCurLineViewFrame moves it by a page-scroll fraction.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 可横向滑动的标题栏：一行标题文字，选中的标题变色，下方的指示线随页面滑动而移动，点击标题回调其位置。
 */
public class SlideTitle extends HorizontalScrollView {
	private final int NORMAL_COLOR = Color.parseColor("#555555");
	private final int SELECTED_COLOR = Color.parseColor("#2a8ce5");

	private TitleStrip strip;
	private SlideTitleOnClickListener listener;
	private int selected = 0;
	// 指示线所在的标题及其向下一个标题的偏移比例(0~1)
	private int linePosition = 0;
	private float lineOffset = 0;

	public SlideTitle(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		// Titles that fit on screen share the whole width.
		setFillViewport(true);
		strip = new TitleStrip(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置标题列表，保留当前选中位置(超出新列表时选中第一个)
	 */
	public void setMidChildTitleFlow(List<String> titleList) {
		strip.removeAllViews();
		// 12dp is rounded to pixels, e.g. density 1.5 gives 18.5, which becomes 18.
		int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < titleList.size(); i++) {
			// The index is copied into a final local, so each click listener reports its own
			// position.
			final int position = i;
			TextView txv = new TextView(getContext());
			txv.setText(titleList.get(i));
			txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txv.setGravity(Gravity.CENTER);
			txv.setSingleLine(true);
			txv.setPadding(padding, 0, padding, 0);
			txv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.slideTitleOnClick(position);
					}
				}
			});
			// Weight 1 with WRAP_CONTENT splits any spare width evenly when all titles fit; when
			// they do not fit, each title keeps its own width and the row scrolls.
			strip.addView(txv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// For example, selected 3 with only 2 new titles falls back to 0; an empty list also gives
		// 0, and then there is no title to scroll to.
		setChangeTitle(selected < titleList.size() ? selected : 0);
	}

	/**
	 * 选中某个标题：变色，指示线移到其下方，并滚动使其尽量居中
	 */
	public void setChangeTitle(int position) {
		selected = position;
		linePosition = position;
		lineOffset = 0;
		// Every child is recoloured, so only the chosen index stays highlighted; an out-of-range
		// position leaves all titles in the normal colour.
		for (int i = 0; i < strip.getChildCount(); i++) {
			((TextView) strip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View title = strip.getChildAt(position);
		if (title != null) {
			// This aims to centre the title, e.g. title at left 400 and width 100 in a 300-wide
			// view scrolls to 300; targets past either end are clamped by the scroll view.
			smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
		}
		// The strip redraws the underline in its dispatchDraw.
		strip.invalidate();
	}

	/**
	 * 页面滑动时移动指示线
	 * 
	 * @param position
	 *            当前页
	 * @param positionOffset
	 *            向下一页滑动的比例
	 * @param positionOffsetPixels
	 *            向下一页滑动的像素
	 */
	public void setCurLineViewFrame(int position, float positionOffset, int positionOffsetPixels) {
		linePosition = position;
		lineOffset = positionOffset;
		strip.invalidate();
	}

	/** 某个位置的标题，不存在时为null */
	public View getTitleView(int position) {
		return strip.getChildAt(position);
	}

	public void setSlideTitleOnClickListener(SlideTitleOnClickListener listener) {
		this.listener = listener;
	}

	public interface SlideTitleOnClickListener {
		void slideTitleOnClick(int position);
	}

	/** 标题行，在底部画指示线 */
	private class TitleStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final int lineHeight;

		TitleStrip(Context context) {
			super(context);
			paint.setColor(SELECTED_COLOR);
			// The underline is 2dp tall, rounded to pixels.
			lineHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			View cur = getChildAt(linePosition);
			if (cur == null) {
				return;
			}
			float left = cur.getLeft();
			float right = cur.getRight();
			View next = getChildAt(linePosition + 1);
			// The line slides toward the next title, e.g. left 0, next left 120 and offset 0.25
			// give left 30; on the last title it stays put.
			if (next != null && lineOffset > 0) {
				left += (next.getLeft() - left) * lineOffset;
				right += (next.getRight() - right) * lineOffset;
			}
			// The line sits along the bottom edge of the strip.
			canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
		}
	}
}
