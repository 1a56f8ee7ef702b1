// Stand-in for ShareSDK's TitleLayout: the title bar of an authorization page.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;

public class TitleLayout extends LinearLayout {
	public TitleLayout(Context context) {
		super(context);
	}
}
