/*
 * A CustomGridView set up as a three-column grid with density-scaled spacing and side padding,
 * with canSlide turned on in every constructor.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rj.widget.CustomGridView;

public class SettingsGridView extends CustomGridView {
	private final String TAG = "CustomGridView";
	
	public SettingsGridView(Context context) {
		super(context);
		canSlide = true;
	}

	public SettingsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		canSlide = true;
	}
	
	public SettingsGridView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    canSlide = true;
	}
	
	/**
	 * Converts dp to pixels, and the +0.5 rounds to nearest before the int cast truncates. At
	 * density 2.0, spacing is 20*2+0.5=40.5, giving 40 px, and padding is 15*2+0.5=30.5, giving 30
	 * px.
	 */
	protected void init() {
		super.init();
		
		setNumColumns(3);
		final float scale = getResources().getDisplayMetrics().density;
		setHorizontalSpacing((int) (20 * scale + 0.5f));
		int paddingPixels = (int) (15 * scale + 0.5f);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		
	}
	
	public interface OnButtonClickListener {
		void onButtonClick(int buttonIndex);
	}
	
}
