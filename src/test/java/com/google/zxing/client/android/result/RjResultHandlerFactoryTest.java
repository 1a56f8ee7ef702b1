/*
 * Checks that the result handler factory picks the handler class from the content of a QR scan: a
 * web address, a Wi-Fi configuration and plain text.
 */
package com.google.zxing.client.android.result;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.RjCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RjResultHandlerFactoryTest {

	@Test
	public void eachScanGetsTheHandlerOfItsType() {
		// A created capture activity is passed to the factory for each case.
		RjCaptureActivity activity = Robolectric.buildActivity(RjCaptureActivity.class).create().get();
		String[][] cases = { { "http://www.example.com/a?b=1", "URIResultHandler" },
				{ "WIFI:S:office;T:WPA;P:secret;;", "RjWifiResultHandler" },
				{ "请在路口右转", "TextResultHandler" } };
		for (String[] c : cases) {
			ResultHandler h = RjResultHandlerFactory.makeResultHandler(activity,
					new Result(c[0], null, null, BarcodeFormat.QR_CODE));
			// Compared by simple class name, so only the handler's class is checked, not its
			// package.
			assertEquals(c[1], h.getClass().getSimpleName());
		}
	}
}
