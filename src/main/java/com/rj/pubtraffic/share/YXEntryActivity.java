/*
 * Receives messages passed back from the Yixin client through ShareSDK and ignores every one of
 * them.
 */
package com.rj.pubtraffic.share;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
	@Override
     public void onReceiveMessageFromYX(YXMessage message) {
	 }			
}
