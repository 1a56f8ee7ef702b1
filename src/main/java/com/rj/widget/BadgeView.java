/*
 * A small red oval TextView that attaches itself to a target view when constructed and starts
 * hidden. attach picks the parent: beside the target inside a RelativeLayout when the target has
 * an id, otherwise inside a new FrameLayout that takes the target's place. applyPosition then
 * turns the stored corner and margins into alignment rules or gravity for whichever LayoutParams
 * the badge received, and it runs again on every position or margin setter and on show.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 显示在目标控件角上的红色圆形标记(未读数或红点)，初始隐藏。
 * In a RelativeLayout the badge is added beside the target and aligned to it by id; in any other
 * parent the target is wrapped in a FrameLayout together with the badge.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private View target;
	/**
	 * A value outside 1 to 4 matches neither left nor bottom in applyPosition, so it is drawn
	 * top-right.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin = 0;
	private int verticalMargin = 0;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.parseColor("#e53935"));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		attach();
	}

	private void attach() {
		// With no target, or a target not yet in a ViewGroup, the badge is never added; its
		// LayoutParams stay null, so applyPosition changes nothing.
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		// The ALIGN rules refer to the target by id, so a RelativeLayout target with no id falls
		// through to the wrapping branch.
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			parent.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			// Index and LayoutParams are read before removeView, so the container takes the
			// target's slot and size in the parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, lp);
			// The target fills the container, and the badge is added after it, so the badge draws
			// on top.
			container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** 1 左上, 2 右上(默认), 3 左下, 4 右下 */
	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int margin) {
		setBadgeMargin(margin, margin);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalMargin = horizontal;
		this.verticalMargin = vertical;
		applyPosition();
	}

	public void show() {
		applyPosition();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		ViewGroup.LayoutParams params = getLayoutParams();
		boolean left = badgePosition == POSITION_TOP_LEFT || badgePosition == POSITION_BOTTOM_LEFT;
		boolean bottom = badgePosition == POSITION_BOTTOM_LEFT || badgePosition == POSITION_BOTTOM_RIGHT;
		if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
			int id = target.getId();
			for (int rule : new int[] { RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_BOTTOM,
					RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT }) {
				// Clearing all four rules first stops a corner change from leaving, for example,
				// both ALIGN_TOP and ALIGN_BOTTOM set.
				lp.addRule(rule, 0);
			}
			lp.addRule(bottom ? RelativeLayout.ALIGN_BOTTOM : RelativeLayout.ALIGN_TOP, id);
			lp.addRule(left ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, id);
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
			// Setting the LayoutParams again after changing them asks for a new layout.
			setLayoutParams(lp);
		} else if (params instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
			// For example, POSITION_BOTTOM_LEFT gives BOTTOM|LEFT, and the default gives
			// TOP|RIGHT.
			lp.gravity = (bottom ? Gravity.BOTTOM : Gravity.TOP) | (left ? Gravity.LEFT : Gravity.RIGHT);
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
			setLayoutParams(lp);
		}
	}
}
