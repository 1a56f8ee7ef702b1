// Stand-in for the ZXing Android app's SMSResultHandler: the handler of an SMS scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class SMSResultHandler extends ResultHandler {
	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
