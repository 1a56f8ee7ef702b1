/*
 * Runs a version check and an app-info fetch against a MiddlewareServer started in the test, over
 * its TLS port, and checks the value each request hands to its listener. The test class is the
 * listener for both requests. Each callback stores its payload in the shared result field. await
 * polls that field while idling the main looper, then clears it so the next request starts from
 * null. Failure callbacks store "fail", so a failed request fails the equality checks at once
 * instead of timing out.
 */
package com.rj.socketchannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rj.connect.CheckNewVersion;
import com.rj.connect.GetAllAppInfo;
import com.rj.util.DB;

import java.util.HashMap;
import java.util.List;

import middleware.MiddlewareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlsTest implements CheckNewVersion.CheckNewVersionListener, GetAllAppInfo.GetAppInfoListener {
	private Object result;

	@Test
	public void versionCheckAndAppInfoOverTlsWithClientCertificate() throws Exception {
		// the stand-in listens with TLS on its plain port + 1
		DB.SECURITY_PORT = MiddlewareServer.start() + 1;
		DB.SOCKET_TYPE = 0;
		// the client's TLS context comes from the app's start (MApplication)
		CheckNewVersion check = new CheckNewVersion();
		check.setCheckNewVersionListener(this);
		check.execute();
		assertEquals("THE_NEW_VERSION", await());
		GetAllAppInfo info = new GetAllAppInfo();
		info.setGetAppInfoListener(this);
		info.execute();
		assertEquals("pubtraffic", ((List<HashMap<String, String>>) await()).get(0).get("AppCode"));
	}

	/**
	 * Waits at most 200 rounds of 50 ms each, about ten seconds. It returns null if no callback
	 * arrives, and the caller's assertion then fails. Idling the main looper on each round lets
	 * results posted back to the main thread be delivered.
	 */
	private Object await() throws InterruptedException {
		for (int i = 0; i < 200 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Object r = result;
		// Cleared here so the second request cannot see the first request's result.
		result = null;
		return r;
	}

	public void checkNewVersionStart() {
	}

	public void checkNewVersionSuccess(String resultData) {
		result = resultData;
	}

	public void checkNewVersionFail() {
		result = "fail";
	}

	public void getAppInfoStart() {
	}

	public void getAppInfoSuccess(List<HashMap<String, String>> appInfoList) {
		result = appInfoList;
	}

	public void getAppInfoFail() {
		result = "fail";
	}
}
