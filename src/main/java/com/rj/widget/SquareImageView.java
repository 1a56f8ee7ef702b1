/*
 * Passes the width spec in place of the height spec, so the image view measures square from its
 * offered width.
 */
package com.rj.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 正方形图片控件：高度等于测得的宽度
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
