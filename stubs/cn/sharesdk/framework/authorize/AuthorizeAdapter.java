// Stand-in for ShareSDK's AuthorizeAdapter (a share and sign-in service): the hook that restyles an
// authorization page. The page that hosts it calls setActivity, then onCreate.
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
	private TitleLayout titleLayout;

	/** Gives the adapter its page, with the page's title bar. */
	public void setActivity(Activity activity) {
		titleLayout = new TitleLayout(activity);
	}

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
		// the stand-in page shows no logo
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}
}
