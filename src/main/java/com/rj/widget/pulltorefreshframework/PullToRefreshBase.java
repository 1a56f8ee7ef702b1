/*
 * Lays the header out above the content's top edge and reveals it by scrolling this view to a
 * negative y, so all pulling is done with scrollTo. Touches pass to the child until a vertical
 * move beyond the touch slop starts a drag in a direction the subclass reports as ready. From then
 * on, onTouchEvent moves the view through pull() and ends in release(). release() either starts a
 * refresh or snaps back and may request loading. isRefreshing blocks new drags from the start of a
 * refresh until onPullDownRefreshComplete.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件的基类：刷新头位于内容上方(不可见)，内容到顶后继续下拉露出刷新头(随手指移动)，下拉超过刷新头内容高度后松手即刷新，
 * 刷新期间刷新头保持显示，直到onPullDownRefreshComplete。开启上拉加载时，内容到底后上拉超过刷新头高度再松手回调
 * onPullUpToRefresh。
 * 
 * @param <T>
 *            可刷新的内容控件
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private T refreshableView;
	private LoadingLayout headerLayout;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	/**
	 * True from the release that starts a refresh until onPullDownRefreshComplete.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by startDrag and cleared on UP or CANCEL. While true, onInterceptTouchEvent keeps the
	 * gesture for this view.
	 */
	private boolean isBeingDragged = false;
	/**
	 * Direction fixed when the drag starts; pull() and release() read it for the rest of the
	 * gesture.
	 */
	private boolean isPullingDown = false;
	/**
	 * Y of the previous event in onTouchEvent, or of the DOWN point while intercepting.
	 */
	private float lastY;
	/**
	 * Minimum vertical move, in pixels, before a drag can start.
	 */
	private int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new HeaderLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		// The header is added first, so it is child 0 and the content is child 1.
		addView(headerLayout);
		addView(refreshableView);
	}

	/** 创建可刷新的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已到顶，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容是否已到底，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/** 滑动到底部停止时自动加载(由子类检测) */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	/** 设置刷新头上显示的最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
	}

	/** 下拉刷新结束，收起刷新头 */
	public void onPullDownRefreshComplete() {
		// Clearing the flag lets startDrag accept drags again.
		isRefreshing = false;
		headerLayout.setState(ILoadingLayout.State.RESET);
		scrollTo(0, 0);
	}

	/** 上拉加载：回调onPullUpToRefresh */
	protected void startPullUpLoading() {
		// Subclasses call this too, when scrolling stops at the bottom; nothing happens without a
		// listener.
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The header gets the full width and an UNSPECIFIED height, so it measures to its natural
		// height. The content gets exactly this view's size.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		refreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/** 内容占满本控件，刷新头在其上方，通过scrollTo露出 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header spans from minus its height up to 0, so it is hidden until scrollY goes
		// negative. An 80 px header is fully shown at scrollY -80.
		headerLayout.layout(0, -headerLayout.getMeasuredHeight(), r - l, 0);
		refreshableView.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			// lastY stays at the DOWN point, so the header follows the whole finger movement
			if (!isBeingDragged && Math.abs(dy) > touchSlop) {
				startDrag(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true once a drag starts takes the rest of the gesture from the child, and
		// later events arrive in onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Claiming DOWN keeps the later events of a gesture coming here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			// Here lastY follows every event, so dy is the step since the previous move.
			lastY = ev.getY();
			if (!isBeingDragged) {
				startDrag(dy);
			}
			if (isBeingDragged) {
				pull(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				release();
			}
			return true;
		}
		return false;
	}

	private void startDrag(float dy) {
		// No new drag while a refresh runs, so the header stays where release() put it.
		if (isRefreshing) {
			return;
		}
		// Positive dy means the finger moved down. If neither condition holds, nothing starts, and
		// the next move tries again.
		if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
			isBeingDragged = true;
			isPullingDown = true;
		} else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
			isBeingDragged = true;
			isPullingDown = false;
		}
	}

	/** 移动刷新头(下拉时delta为正)，不越过起始位置 */
	private void pull(float delta) {
		// offset is how far the view is pulled now plus this step, clamped so it never crosses its
		// start in the drag's direction. With scrollY -40 and delta 15 the offset is 55, so the
		// view scrolls to -55. A delta of -70 while pulling down gives -15, which is clamped to 0.
		int offset = (int) (-getScrollY() + delta);
		offset = isPullingDown ? Math.max(0, offset) : Math.min(0, offset);
		scrollTo(0, -offset);
		if (isPullingDown) {
			// The threshold is the content height. It is 0 before layout, and then the state stays
			// PULL_TO_REFRESH.
			int threshold = headerLayout.getContentSize();
			// Math.max(1, ...) avoids dividing by zero while the header has no height.
			headerLayout.onPull(offset / (float) Math.max(1, headerLayout.getHeight()));
			headerLayout.setState(threshold > 0 && offset > threshold ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH);
		}
	}

	private void release() {
		// Read before scrollTo(0, 0) resets the scroll, because the pull-up check below needs it.
		int offset = -getScrollY();
		if (isPullingDown && headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
			isRefreshing = true;
			headerLayout.setState(ILoadingLayout.State.REFRESHING);
			// Keeps the whole header shown during the refresh.
			scrollTo(0, -headerLayout.getHeight());
			if (refreshListener != null) {
				refreshListener.onPullDownToRefresh(this);
			}
			return;
		}
		scrollTo(0, 0);
		if (isPullingDown) {
			headerLayout.setState(ILoadingLayout.State.RESET);
		} else if (-offset > headerLayout.getHeight()) {
			// Pull-up loads only when the view went up further than the header's height. With an
			// 80 px header, scrollY 100 gives offset -100 and loads, while scrollY 60 does not.
			startPullUpLoading();
		}
	}

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后回调 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载时回调 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * 默认刷新头：一行提示文字，设置了最后更新时间时再显示一行时间
	 */
	private static class HeaderLayout extends LoadingLayout {
		/**
		 * Assigned in createLoadingView while the superclass constructor runs. The field has no
		 * initializer, so it keeps that value after super() returns.
		 */
		private TextView txvHint;
		private CharSequence lastUpdatedLabel;

		HeaderLayout(Context context) {
			super(context);
		}

		@Override
		protected View createLoadingView(Context context, AttributeSet attrs) {
			txvHint = new TextView(context);
			// 15 dp rounded to pixels: at density 2.0 that is 30.5, cast to 30.
			int padding = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
			txvHint.setPadding(0, padding, 0, padding);
			txvHint.setGravity(Gravity.CENTER);
			txvHint.setTextColor(Color.GRAY);
			txvHint.setText("下拉可以刷新");
			return txvHint;
		}

		@Override
		public int getContentSize() {
			// The text view's height including its padding, which pull() uses as the release
			// threshold.
			return txvHint.getHeight();
		}

		@Override
		protected void onStateChanged(State curState, State oldState) {
			updateHint();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			updateHint();
		}

		private void updateHint() {
			String hint;
			// NONE, RESET and PULL_TO_REFRESH all use the default hint.
			switch (getState()) {
			case RELEASE_TO_REFRESH:
				hint = "松开后刷新";
				break;
			case REFRESHING:
				hint = "正在刷新...";
				break;
			default:
				hint = "下拉可以刷新";
				break;
			}
			// A non-empty label adds a second line after the hint.
			txvHint.setText(TextUtils.isEmpty(lastUpdatedLabel) ? hint : hint + "\n最后更新：" + lastUpdatedLabel);
		}
	}
}
