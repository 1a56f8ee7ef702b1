// Stand-in for the ZXing Android app's GeoResultHandler: the handler of a geographic position scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class GeoResultHandler extends ResultHandler {
	public GeoResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
