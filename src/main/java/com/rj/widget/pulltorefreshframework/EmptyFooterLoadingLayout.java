/*
 * Footer that takes up no space: its loading view is an empty LinearLayout and it always reports a
 * content size of zero, so a pull has nothing to reveal.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EmptyFooterLoadingLayout extends LoadingLayout {

	public EmptyFooterLoadingLayout(Context context) {
		super(context);
	}

	public EmptyFooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyFooterLoadingLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getContentSize() {
		return 0;
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return new LinearLayout(context, attrs);
	}

}
