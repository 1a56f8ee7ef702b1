/*
 * Pull-to-refresh wrapper around an inflated contacts screen that holds an expandable list and a
 * character switcher. Only pulling down is used: the constructor turns off pull-up and scroll
 * loading, and isReadyForPullUp always returns false. A touch listener on the switcher clears a
 * shared flag while a finger is down on it, so dragging on the switcher never starts a refresh.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.rj.rjwidget.R;
import com.rj.widget.chat.CharSwitcher;
import com.rj.widget.chat.CustomExpandableListview;

public class PullToRefreshContactView extends PullToRefreshBase<View> {
	private CustomExpandableListview elvContact;

	public PullToRefreshContactView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
		setScrollLoadEnabled(false);
	}

	public PullToRefreshContactView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshContactView(Context context) {
		this(context, null);
	}

	private CharSwitcher cs;
	private boolean isTouchInside = true;

	/**
	 * 联系人列表
	 */
	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		View v = LayoutInflater.from(context)
				.inflate(R.layout.contacts, null);
		elvContact = (CustomExpandableListview) v
				.findViewById(R.id.elv_contacts);

		cs = (CharSwitcher) v.findViewById(R.id.csw);
		// switcher 的触摸事件，用于标识是否刷新
		cs.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isTouchInside = true;
					break;
				case MotionEvent.ACTION_DOWN:
					isTouchInside = false;
					break;

				}
				// Returning false leaves the event to the switcher's own handling.
				return false;
			}
		});
		return v;
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = elvContact.getAdapter();
		if (!isTouchInside) {
			return false;
		}
		// 如果ExpandableListView的第一个child的top大于等于0，则可以加载顶部数据
		boolean ready;
		// A missing or empty adapter always counts as being at the top.
		if (adapter == null || adapter.isEmpty()) {
			ready = true;
		} else {
			int firstChildTop = 0;
			if (elvContact.getChildCount() > 0) {
				firstChildTop = elvContact.getChildAt(0).getTop();
			}
			// Ready only when position 0 is the first visible item and its top is not above the
			// list; for example, a top of -5 means it is partly hidden, so the list is not ready.
			ready = ((firstChildTop >= 0) && (elvContact
					.getFirstVisiblePosition() == 0));
		}
		return ready;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return false;
	}
}
