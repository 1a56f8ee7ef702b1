// Stand-in for the ZXing Android app's AddressBookResultHandler: the handler of an address book (contact) scan result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {
	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
