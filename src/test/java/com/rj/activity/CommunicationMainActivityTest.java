package com.rj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.File;
import java.net.URL;

import middleware.MiddlewareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicationMainActivityTest {

	@Test
	public void downloadsResourcesAndLoadsTheAppPage() throws Exception {
		MiddlewareServer.start();
		CommunicationMainActivity a = Robolectric.buildActivity(CommunicationMainActivity.class).setup().get();
		ViewGroup mainLL = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 200 && mainLL.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String url = shadowOf((WebView) mainLL.getChildAt(0)).getLastLoadedUrl();
		assertEquals(DB.PRE_URL + "config/html/index.html", url);
		File page = new File(DB.ResourcePath, "config/html/index.html");
		assertTrue(page.isFile());
		// the page is served through the in-app proxy
		assertEquals(new String(CommonTool.readByteFile(page), "UTF-8"),
				new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
	}
}
