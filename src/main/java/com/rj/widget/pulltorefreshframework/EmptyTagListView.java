/*
 * ListView that paints a centered message over itself when it has no rows apart from its headers.
 * The message is laid out once into a StaticLayout and drawn again on each onDraw. setEmptyTag
 * replaces the message and asks for a redraw with postInvalidate, which may be called from any
 * thread.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * 可居中显示文字的listview
 * 
 *
 */
public class EmptyTagListView extends ListView {
	
	private final String DEFAULT_EMPTY_TAG = "暂无相关信息\n下拉可刷新";
	
	private final TextPaint paint;
	private StaticLayout sl;
	
	public EmptyTagListView(Context context) {
		this(context, null);
	}

	public EmptyTagListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public EmptyTagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new TextPaint();
		initPaint(this.paint);
		
		sl = getStaticLayout(DEFAULT_EMPTY_TAG);
	}
	
	private void initPaint(Paint paint) {
		paint.setColor(Color.GRAY);
		paint.setTextSize(getFontSize(getContext(), 18));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Header views are counted by getCount, so they are subtracted here; for example, one
		// header and no data gives 0, and the message is shown.
		int contentCount = this.getCount() - getHeaderViewsCount();
		if (canvas == null ||
				contentCount > 0) {
			return;
		}
		// The origin moves to half the width and 15 dp above half the height, and the move is
		// undone after drawing so that later drawing on the canvas is not shifted.
		float deltaX = getWidth()/2;
		float deltaY = getHeight()/2-15*getContext().getResources().getDisplayMetrics().density;
		canvas.translate(deltaX, deltaY);
		
		sl.draw(canvas);
		
		canvas.translate(-deltaX, -deltaY);
		
	}
	
	private float getFontSize(Context cxt, float fontSize) {
		if (null == cxt) {
			return fontSize;
		}
		Resources res = cxt.getResources();
		if (null == res) {
			return fontSize;
		}
		
		DisplayMetrics dm = res.getDisplayMetrics();
		if (null == dm) {
			return fontSize;
		}
		
		// For example, 18 at density 2 gives 36 px.
		return dm.density * fontSize;
	}
	
	private StaticLayout getStaticLayout(CharSequence content) {
		// Lines wrap at the screen width in pixels, not at this view's own width.
		int listViewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		
		return new StaticLayout(content, paint
				,listViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	}
	
	public void setEmptyTag(CharSequence emptyTag) {
		sl = getStaticLayout(emptyTag);
		postInvalidate();
	}
}
