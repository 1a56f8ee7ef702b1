// Stand-in for the ZXing Android app's TelResultHandler: the handler of a telephone number scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TelResultHandler extends ResultHandler {
	public TelResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
