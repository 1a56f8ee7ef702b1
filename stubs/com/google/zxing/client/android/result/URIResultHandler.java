// Stand-in for the ZXing Android app's URIResultHandler: the handler of a URI scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class URIResultHandler extends ResultHandler {
	public URIResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
