/*
 * Header for a pull-to-refresh chat list, inflated from a layout that holds a progress bar and a
 * text view. While refreshing is allowed, the header reports the height of the progress bar's
 * parent as its content size. Otherwise it reports zero and, after a short delay, shows the text
 * in place of the progress bar.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rj.rjwidget.R;

public class ChatListHeadLoadingLayout extends LoadingLayout {
	private ProgressBar pgb;
	private TextView txv;
	private boolean canRefresh = true;

	public ChatListHeadLoadingLayout(Context context) {
		super(context);

	}

	public ChatListHeadLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListHeadLoadingLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getContentSize() {
		int size = 0;
		if (canRefresh) {
			// Uses pgb as assigned in createLoadingView, so that method must have run first.
			size = ((View) pgb.getParent()).getHeight();
		}
		Log.v("chatlist", "调用了 size = " + size);
		return size;
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_head_chat, null);
		pgb = (ProgressBar) v.findViewById(R.id.pgb);
		txv = (TextView) v.findViewById(R.id.txv);
		return v;
	}

	public boolean isCanRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		if (!canRefresh) {
			// Both swaps are posted 300 ms later on txv's queue, so quick toggles take effect in
			// the order they were posted.
			txv.postDelayed(new Runnable() {
				@Override
				public void run() {
					pgb.setVisibility(View.INVISIBLE);
					txv.setVisibility(View.VISIBLE);
				}
			}, 300);
		} else {
			txv.postDelayed(new Runnable() {
				@Override
				public void run() {
					pgb.setVisibility(View.VISIBLE);
					txv.setVisibility(View.INVISIBLE);
				}
			}, 300);
		}
	}

}
