/*
 * Builds a vertical layout with a title bar on top and a ProgressLayout below it that wraps a
 * pull-to-refresh list. The other methods forward title settings to the bar and hand out the three
 * child views, so callers fill the list and drive the progress layout themselves.
 */
package com.rj.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rj.rjwidget.R;
import com.rj.widget.pulltorefreshframework.PullToRefreshListView;

/**
 * 包含PullToRefreshListView的线性布局。
 * 
 */
public class ProgressListView extends LinearLayout {

	private final String TAG = "ProgressListView";

	private TopBar titleView;
	private PullToRefreshListView listView;
	private ProgressLayout pgr;

	/**
	 * Only written by setAnimStat and read by isAnimation; nothing in this class changes it on its
	 * own.
	 */
	private boolean isAnimRunning = false;
	private Context context;

	public ProgressListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ProgressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Chains to this(context) so init has created titleView before its visibility is set.
	 */
	public ProgressListView(Context context, boolean hasTitleBar) {
		this(context);
		setTitleBarVisible(hasTitleBar);
	}

	/**
	 * 初始化加载
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(context.getResources().getColor(R.color.bg_color));

		titleView = new TopBar(context);
		// The empty listener makes the bar clickable, so taps on it are consumed there instead of
		// passing to the views below.
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		pgr = new ProgressLayout(context);
		listView = new PullToRefreshListView(context);
		// Only pgr is added to this layout, so the list reaches the screen solely as the content
		// of the progress layout.
		pgr.setContentView(listView);

		// The title is added first so it sits at the top; pgr, with MATCH_PARENT height, fills the
		// space left below it.
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(pgr, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置标题前景是否显示
	 * 
	 * @param isVisible
	 *            true为显示 false为隐藏
	 */
	public void setTitleBarVisible(boolean isVisible) {
		if (isVisible) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the bar takes no space and the list area grows to
			// fill the layout.
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建左侧按钮
	 * 
	 * @param normalBg
	 *            按钮正常背景
	 * @param touchedBg
	 *            按钮触摸背景
	 * @param btnText
	 *            显示的文字
	 */
	@SuppressWarnings("deprecation")
	public void setLeftBtn(Drawable normalBg, Drawable touchedBg,
			String btnText, boolean canRepeatClick) {
		// Passes null for both text colours, unlike the web-view layouts, which pass fixed colour
		// strings to TopBar.
		titleView.addLeftBtn(normalBg, touchedBg, null, null, btnText,
				canRepeatClick);
	}

	/** 创建右侧按钮 */
	@SuppressWarnings("deprecation")
	public void setRightBtn(Drawable normalBg, Drawable touchedBg,
			String btnText, boolean canRepeatClick) {
		titleView.addRightBtn(normalBg, touchedBg, null, null, btnText,
				canRepeatClick);
	}

	/**
	 * 设置标题背景色
	 * 
	 * @param color
	 *            背景色
	 */
	public void setTitleColor(int color) {
		titleView.setBackgroundColor(color);
	}

	/**
	 * 设置标题文字
	 * 
	 * @param text
	 *            标题文字
	 */
	public void setTitleText(String text) {
		titleView.setTitle(text);
	}

	/**
	 * 设置标题栏点击监听
	 */
	public void setTitleBarListener(TopBar.TopBarBtnListener listener) {
		titleView.setTopBarBtnListener(listener);
	}

	public PullToRefreshListView getListView() {
		return listView;
	}

	public TopBar getTitleView() {
		return titleView;
	}

	public void setAnimStat(boolean isAnimRunning) {
		this.isAnimRunning = isAnimRunning;
	}

	public boolean isAnimation() {
		return isAnimRunning;
	}

	public ProgressLayout getProgressLayout() {
		return pgr;
	}
}
