/*
 * Adjusts the ShareSDK authorization page as it is created, hiding the SDK logo and painting the
 * title bar a fixed dark color.
 */
package com.rj.pubtraffic.share;

import android.graphics.Color;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareUIAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		hideShareSDKLogo();
		
		TitleLayout llTitle = getTitleLayout();
		llTitle.setBackgroundColor(Color.parseColor("#232736"));
	}
}
