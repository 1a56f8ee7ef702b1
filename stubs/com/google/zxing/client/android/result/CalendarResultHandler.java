// Stand-in for the ZXing Android app's CalendarResultHandler: the handler of a calendar event scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class CalendarResultHandler extends ResultHandler {
	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
