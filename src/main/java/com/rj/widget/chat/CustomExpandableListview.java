/*
 * Draws a pinned group header over the top of the list after the rows are drawn. On each
 * dispatchDraw, configureHeader reads the group and child of the first visible row and asks the
 * IphoneTreeHeaderAdapter for the header state. It builds the header view once through
 * getGroupView, refills it, and computes its top offset and alpha when it is being pushed up.
 * dispatchTouchEvent keeps taps that start on the header and toggles that group on release, but
 * turns a drag past the touch slop into a new down event for the list.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 顶部悬停组标题的ExpandableListView：列表顶部画出当前组的标题，下一组到来时被推上去；点击悬停标题展开/收起该组。
 * 悬停标题由适配器的getGroupView创建，经IphoneTreeHeaderAdapter决定显示状态并填充内容。
 */
public class CustomExpandableListview extends ExpandableListView {
	private final int HEADER_GONE = 0;
	/**
	 * State 1 (shown) has no constant: any state other than these two draws the header at top 0.
	 */
	private final int HEADER_PUSHED_UP = 2;

	private IphoneTreeHeaderAdapter treeAdapter;
	private View headerView;
	private boolean headerVisible = false;
	private int headerTop = 0;
	private int headerGroup = -1;
	private boolean isTouchingHeader = false;
	private float downY;
	private int touchSlop;

	public CustomExpandableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface shows no header; clearing headerView makes the next
		// header be built from the new adapter.
		treeAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
		headerView = null;
	}

	/**
	 * 根据第一个可见项更新悬停标题的状态、内容和位置
	 */
	private void configureHeader() {
		headerVisible = false;
		if (treeAdapter == null || getChildCount() == 0) {
			return;
		}
		// A flat position is converted to a packed group/child value; PACKED_POSITION_TYPE_NULL
		// covers rows such as list headers and footers.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int type = getPackedPositionType(packed);
		if (type == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		// -1 marks the group row itself, as the interface expects.
		int child = type == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
		int state = treeAdapter.getTreeHeaderState(group, child);
		if (state == HEADER_GONE) {
			return;
		}
		if (headerView == null) {
			// The header view is created once and reused for every group; configureTreeHeader
			// fills it for the current group each time.
			headerView = getExpandableListAdapter().getGroupView(group, true, null, this);
		}
		treeAdapter.configureTreeHeader(headerView, group, child, 255);
		// The header is never added as a child, so it is measured and laid out here by hand at the
		// list's width.
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, getWidth(), height);
		headerTop = 0;
		if (state == HEADER_PUSHED_UP) {
			// the group's last row leaves at the top: the header goes up with it
			int bottom = getChildAt(0).getBottom();
			if (bottom < height) {
				// For example, header height 60 and a first-row bottom of 20 give a top of -40 and
				// an alpha of 255*20/60=85.
				headerTop = bottom - height;
				treeAdapter.configureTreeHeader(headerView, group, child, 255 * bottom / height);
			}
		}
		headerGroup = group;
		headerVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the rows, so it covers them.
		super.dispatchDraw(canvas);
		configureHeader();
		if (headerVisible) {
			canvas.save();
			canvas.translate(0, headerTop);
			// The clip keeps the header's drawing inside its own bounds.
			canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
			headerView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 点击悬停标题时展开/收起其所在组；在标题上开始的拖动仍用于滚动列表。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The header area runs from the top of the list down to headerTop plus its height.
			isTouchingHeader = headerVisible && ev.getY() < headerTop + headerView.getHeight();
			downY = ev.getY();
			if (isTouchingHeader) {
				// A down on the header is not passed to the list, so the list neither scrolls nor
				// selects a row from it.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouchingHeader && Math.abs(ev.getY() - downY) > touchSlop) {
				// hand the gesture to the list as if it had started here
				isTouchingHeader = false;
				// The copy keeps the move's coordinates, so the list starts its drag from the
				// current point; recycle returns the copy to the pool.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isTouchingHeader) {
				isTouchingHeader = false;
				onHeaderClick();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouchingHeader = false;
			break;
		}
		// While a header touch is active, events are consumed without reaching the list.
		return isTouchingHeader || super.dispatchTouchEvent(ev);
	}

	private void onHeaderClick() {
		int group = headerGroup;
		// The status passed to the adapter is the group's state after the click: 0 collapsed, 1
		// expanded.
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			treeAdapter.onHeadViewClick(group, 0);
		} else {
			expandGroup(group);
			treeAdapter.onHeadViewClick(group, 1);
		}
		// setSelectedGroup brings the toggled group to the top of the list.
		setSelectedGroup(group);
	}

	/**
	 * 悬停标题适配器
	 */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * 悬停标题的状态
		 * 
		 * @param childPosition
		 *            -1表示组本身
		 * @return 0 隐藏, 1 显示, 2 被下一组推上去
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/** 填充悬停标题的内容，alpha为0~255的透明度 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/** 悬停标题被点击，status为点击后该组的状态：1 展开, 0 收起 */
		void onHeadViewClick(int groupPosition, int status);

		/** 某组最近一次点击悬停标题后的状态 */
		int getHeadViewClickStatus(int groupPosition);
	}
}
