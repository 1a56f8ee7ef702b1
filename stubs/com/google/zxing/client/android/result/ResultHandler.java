// Stand-in for the ZXing Android app's ResultHandler (not in com.google.zxing:core): what a scan result
// is acted on with - the scanning activity, the parsed result (parsed by zxing core) and the raw result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Unlike ZXing's handler, this declares no button or display-title methods for subclasses to
 * implement.
 */
public abstract class ResultHandler {
	private final Activity activity;
	private final ParsedResult result;
	private final Result rawResult;

	protected ResultHandler(Activity activity, ParsedResult result) {
		this(activity, result, null);
	}

	protected ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		this.activity = activity;
		this.result = result;
		this.rawResult = rawResult;
	}

	public Activity getActivity() {
		return activity;
	}

	public ParsedResult getResult() {
		return result;
	}

	public Result getRawResult() {
		return rawResult;
	}

	/** The type of result this handler stands for. */
	public ParsedResultType getType() {
		return result.getType();
	}
}
