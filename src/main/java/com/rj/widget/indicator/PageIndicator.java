package com.rj.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * 页面指示器接口
 * 
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 绑定ViewPager
	 * 
	 */
	void setViewPager(ViewPager view);

	/**
	 * 绑定ViewPager并且设置当前页
	 * 
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置当前Item项
	 */
	void setCurrentItem(int item);

	/**
	 * 设置页面变化监听器
	 * 
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 数据变化通知
	 */
	void notifyDataSetChanged();
}
