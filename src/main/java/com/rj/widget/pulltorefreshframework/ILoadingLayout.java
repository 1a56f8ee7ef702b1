package com.rj.widget.pulltorefreshframework;

/**
 * 刷新头尾布局接口
 * 
 *
 */
public interface ILoadingLayout {
	/**
	 * LOADING is deprecated in favor of the other states; NO_MORE_DATA marks the end of loadable
	 * data.
	 */
	public static enum State {
		
		/**
		 * 无任何动作
		 */
		NONE,
		
		/**
		 * 复位
		 */
		RESET,
		
		/**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH,
		
		/**
		 * 手指放开即刷新
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 刷新
		 */
		REFRESHING,
		
		/**
		 * 加载中
		 */
		@Deprecated
		LOADING,
		
		/**
		 * 无更多数据
		 */
		NO_MORE_DATA
	}
	
	/**
	 * 获取头尾布局内容大小
	 * 
	 * @return
	 */
	public int getContentSize();

	/**
	 * 设置刷新状态
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 获取刷新状态
	 * 
	 * @return
	 */
	public State getState();
	
	/**
	 * 根据下拉偏移量回调
	 * 
	 * @param offset
	 */
	public void onPull(float offset);
}
