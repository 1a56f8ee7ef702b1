/*
 * Draws a row of small dots that marks the current page, with all sizes given in dp and scaled by
 * the screen density. setPointCount sets how many dots there are and hides the view when there are
 * fewer than two. setCurrentPoint picks which dot gets the highlight color. onMeasure sizes the
 * view exactly to fit the dots plus padding, and onDraw paints them left to right.
 */
package com.rj.widget.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 滑动点指示器
 * 
 *
 */
public class PointIndicator extends View {
	private Context context = null;
	
	private final String normalColor = "#d0d0d0";
	private final String choosedColor = "#0b82cf";
	
	private int pointCount = 0;
	private Paint paint = null;
	private int current = 0;
	/**
	 * Screen density, set in init; pointRadius and spacing are in dp and are multiplied by this
	 * value.
	 */
	private float scale = 0;
	private int pointRadius = 2;
	private int spacing = 3;
	
	public PointIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public PointIndicator(Context context, AttributeSet attr){
		super(context,attr);
		this.context = context;
		init();
	}
	
	private void init(){
		Resources resources = this.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		scale = metrics.density;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2 with 3 points, radius 2 and spacing 3: height 8 + 0.5 gives 8 px,
		// and width (12 + 6) * 2 + 0.5 gives 36 px, before padding is added.
		int h = (int)(pointRadius * 2 * scale + 0.5f);
		int w = (int)((pointRadius * 2 * pointCount + spacing * (pointCount - 1)) * scale + 0.5f);  
		w = w + getPaddingLeft() + getPaddingRight();
		h = h + getPaddingTop() + getPaddingBottom(); 
		// Both specs are EXACTLY, so the size the parent offers is not used.
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));  
		setMeasuredDimension(w,h); 
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With zero or one point there is nothing to indicate, matching setPointCount hiding the
		// view.
		if (pointCount <= 1) {
			return;
		}
		float radius = pointRadius * scale;
		float subSpacing = spacing * scale;
		
		float y = radius + getPaddingTop();
		for (int i = 0; i < pointCount; i++) {
			if (i == current) {
				paint.setColor(Color.parseColor(choosedColor));
			} else {
				paint.setColor(Color.parseColor(normalColor));
			}
			// Each next point moves right by one diameter plus one gap; the first one is offset by
			// the left padding.
			float x = radius + getPaddingLeft() + ((radius*2)+subSpacing) * i;
			canvas.drawCircle(x, y, radius, paint);
		}
	}
	
	public void setPointCount(int count){
		pointCount = count;
		if (pointCount > 1) {
			setVisibility(VISIBLE);
			// Measures again with the new count so the width follows the number of points, and
			// asks the parent for a new layout and a redraw.
			measure(-1,-1);
			requestLayout();
			invalidate();
		} else {
			setVisibility(GONE);
		}
	}
	
	public void setCurrentPoint(int index){
		// An index at or past the count is ignored, and the previous highlight stays.
		if(index < pointCount){
			this.current = index;
			invalidate();
		}
	}
	
	/**
	 * Only a redraw is requested, so the measured size follows the new values only when the view
	 * is next measured.
	 */
	public void setPointRadiusAndSpacing(int radius, int spacing) {
		this.pointRadius = radius;
		this.spacing = spacing;
		invalidate();
	}
}
