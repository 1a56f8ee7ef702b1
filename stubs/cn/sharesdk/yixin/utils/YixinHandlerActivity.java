// Stand-in for ShareSDK's Yixin YixinHandlerActivity: the activity the Yixin app returns to; no Yixin app
// exists here, so no message arrives.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {
	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
