// Stand-in for Baidu mobstat's StatService (an analytics service): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setDebugOn(boolean debugOn) {
	}

	/**
	 * Baidu's StatService starts timing a page visit here; this one does nothing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
