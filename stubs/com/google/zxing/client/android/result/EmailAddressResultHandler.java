// Stand-in for the ZXing Android app's EmailAddressResultHandler: the handler of an e-mail address scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class EmailAddressResultHandler extends ResultHandler {
	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
