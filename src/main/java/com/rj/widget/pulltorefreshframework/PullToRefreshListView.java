/*
 * Supplies a ListView to the pull-to-refresh base and tells it whether the list is at its top or
 * bottom edge. With scroll loading on, it also requests loading whenever the list comes to rest at
 * its bottom.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView。列表为EmptyTagListView，无数据时居中显示提示文字。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context, null, 0);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new EmptyTagListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到底部停止时加载更多
				if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && isReadyForPullUp()) {
					startPullUpLoading();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// A list with no adapter, no items or no laid-out rows counts as both at top and at
		// bottom, so it can be pulled either way.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// At top only when the first item is shown and not scrolled partly out above.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		int last = listView.getChildCount() - 1;
		// At bottom when the last adapter item is visible and its bottom edge lies within the
		// list's height.
		return listView.getLastVisiblePosition() == adapter.getCount() - 1
				&& listView.getChildAt(last).getBottom() <= listView.getHeight();
	}
}
