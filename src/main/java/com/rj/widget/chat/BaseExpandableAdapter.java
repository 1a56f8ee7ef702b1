/*
 * Abstract expandable-list adapter that also implements the header-adapter interface of
 * CustomExpandableListview and keeps one scrolling flag, written by setScrollState and read by
 * isScrolling.
 */
package com.rj.widget.chat;

import android.widget.BaseExpandableListAdapter;

/**
 * 抽象的ExpandableListView Adapter
 * 
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter
		implements
		com.rj.widget.chat.CustomExpandableListview.IphoneTreeHeaderAdapter {

	private boolean isScrolling = false;// 标记列表是否处于滚动状态

	/**
	 * 设置列表滚动状态
	 * 
	 * @param isScrolling 是否处于滚动状态
	 */
	public void setScrollState(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	/**
	 * 判断列表是否处于滚动状态
	 * 
	 * @return 是否处于滚动状态
	 */
	public boolean isScrolling() {
		return isScrolling;
	}

}
