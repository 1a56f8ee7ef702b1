/*
 * Passes the width spec in place of the height spec, so the button measures itself square from the
 * width it is offered.
 */
package com.rj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 正方形按钮：高度等于测得的宽度
 */
public class SquareButton extends Button {

	public SquareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
