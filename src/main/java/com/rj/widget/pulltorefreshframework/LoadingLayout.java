/*
 * Base for refresh headers. The constructor adds the subclass's content view at full width and
 * wrap-content height. setState keeps the current state and calls onStateChanged only when the
 * value actually changes. onPull and setLastUpdatedLabel are empty hooks for subclasses.
 */
package com.rj.widget.pulltorefreshframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 刷新头尾布局的基类：内容由子类的createLoadingView创建(在本类构造时调用)，本类记录刷新状态。
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	/**
	 * Starts at NONE, so the first setState with any other value notifies.
	 */
	private State curState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View content = createLoadingView(context, attrs);
		// Wrap-content height lets the header's height follow its content.
		addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建头尾布局的内容。Called from the constructor, before the subclass's field initializers
	 * run.
	 */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	@Override
	public void setState(State state) {
		// Repeating the same state does nothing, as happens when pull() sets it on every move. The
		// new state is passed first and the old one second.
		if (curState != state) {
			State oldState = curState;
			curState = state;
			onStateChanged(state, oldState);
		}
	}

	@Override
	public State getState() {
		return curState;
	}

	/**
	 * 下拉比例(下拉距离/布局高度)，默认布局不随下拉变化
	 */
	@Override
	public void onPull(float offset) {
	}

	/** 状态改变时调用，子类据此更新显示 */
	protected void onStateChanged(State curState, State oldState) {
	}

	/** 设置最后更新时间的文字，默认不显示 */
	public void setLastUpdatedLabel(CharSequence label) {
	}
}
