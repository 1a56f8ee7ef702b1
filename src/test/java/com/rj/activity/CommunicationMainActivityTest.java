/*
 * Runs the main activity against a local middleware server and checks two start-up paths. In the
 * first, resources are downloaded and the app page loads in a WebView. In the second, an older
 * installed version leads to an update dialog whose confirm button downloads the package. Both
 * tests poll, idling the main looper and sleeping, because the results appear only after a delay.
 */
package com.rj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rj.pubtraffic.R;
import com.rj.util.CommonTool;
import com.rj.util.DB;
import com.rj.widget.CustomDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import middleware.MiddlewareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommunicationMainActivityTest {

	@Test
	public void downloadsResourcesAndLoadsTheAppPage() throws Exception {
		// The server must run before the activity starts.
		MiddlewareServer.start();
		CommunicationMainActivity a = Robolectric.buildActivity(CommunicationMainActivity.class).setup().get();
		ViewGroup mainLL = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Up to 200 rounds of 50 ms, about 10 s, until the layout gets its first child.
		for (int i = 0; i < 200 && mainLL.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The first child is taken as the WebView; its last loaded URL shows which page was
		// opened.
		String url = shadowOf((WebView) mainLL.getChildAt(0)).getLastLoadedUrl();
		assertEquals(DB.PRE_URL + "config/html/index.html", url);
		// The same page must exist as a file under DB.ResourcePath.
		File page = new File(DB.ResourcePath, "config/html/index.html");
		assertTrue(page.isFile());
		// the page is served through the in-app proxy
		assertEquals(new String(CommonTool.readByteFile(page), "UTF-8"),
				new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
	}

	/** The stand-in records 1.0; the package is downloaded only after the user confirms. */
	@Test
	public void aNewerVersionDownloadsOnlyAfterOk() throws Exception {
		MiddlewareServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Lowers the installed version name so the version the app fetches counts as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Robolectric.buildActivity(CommunicationMainActivity.class).setup();
		// Waits, again at most about 10 s, until the latest dialog is the update prompt.
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof CustomDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		File apk = new File(DB.AttachmentPath, "1_0.apk");
		// No package exists before the user confirms.
		assertFalse(apk.exists());
		// Clicking the confirm button starts the download.
		dialog.findViewById(R.id.cd_btndone).performClick();
		byte[] recorded = Files.readAllBytes(new File("stubs/middleware/data/apk/PubTraffic_1_0.apk").toPath());
		// This loop only sleeps without idling the looper, waiting at most about 10 s for the file
		// to reach the recorded size.
		for (int i = 0; i < 200 && apk.length() < recorded.length; i++) {
			Thread.sleep(50);
		}
		// The downloaded bytes must match the recorded package exactly.
		assertArrayEquals(recorded, Files.readAllBytes(apk.toPath()));
	}
}
