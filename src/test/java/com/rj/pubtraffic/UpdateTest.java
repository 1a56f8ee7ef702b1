/*
 * Startup with an app version older than the middleware's record, which makes the guide show an
 * update prompt. startOlderApp lowers DB.APP_VERSION_ID before launching the guide and keeps the
 * dialog for each test. Two tests act on the dialog's OK and cancel buttons. Two others run
 * DownloadFileThread directly on the test thread, with this class as its listener; each callback
 * appends a tag or the reported MD5 to events.
 */
package com.rj.pubtraffic;

import static com.rj.pubtraffic.StartupTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rj.communication.service.DownloadNewVersionService;
import com.rj.connect.DownloadFileThread;
import com.rj.pubtraffic.application.MApplication;
import com.rj.util.DB;
import com.rj.widget.CustomDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import middleware.MiddlewareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Startup with an older app than the one the stand-in records (1.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest implements DownloadFileThread.DownloadFileListener {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences(DB.SharedPreferencesName, 0);
	private final List<String> texts = new ArrayList<String>();
	private CustomDialog dialog;
	private final List<String> events = new ArrayList<String>();
	private DownloadFileThread download;
	/**
	 * Read in fileDownloadStart, so a cancel can be set from inside the start callback.
	 */
	private boolean cancelAtStart;

	@Before
	public void startOlderApp() throws Exception {
		MiddlewareServer.start();
		// Must be set before launchGuide, because the guide's version check reads it.
		DB.APP_VERSION_ID = "pubtraffic_androidV0.9";
		StartupTest.launchGuide(texts);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
		dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts.contains("检测到有新版本！"));
	}

	@Test
	public void okDownloadsTheApkAndSavesItsMd5() throws Exception {
		dialog.findViewById(R.id.cd_btndone).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadNewVersionService.class.getName(), download.getComponent().getClassName());
		// Robolectric only records startService, so the service is built and its start command is
		// run here.
		Robolectric.buildService(DownloadNewVersionService.class, download).create().startCommand(0, 1);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载完毕")));
		File apk = new File(DB.AttachmentPath, "1_0.apk");
		byte[] recorded = Files.readAllBytes(new File("stubs/middleware/data/apk/PubTraffic_1_0.apk").toPath());
		assertArrayEquals(recorded, Files.readAllBytes(apk.toPath()));
		// The expected hex is computed from the bytes of the recorded file.
		String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(recorded)).toString(16);
		// The preference holds the file path and the hash joined by a bar.
		assertEquals(apk.getPath() + "|" + md5, sp.getString("MD5", null));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// startup goes on, so its downloads end within this test
		assertEquals(MainActivity.class.getName(), StartupTest.nextActivity().getComponent().getClassName());
	}

	/** The user cancels as soon as the package download starts: only the cancel is reported. */
	@Test
	public void cancelledDownloadReportsNoSuccess() throws Exception {
		String apk = "apk/PubTraffic_1_0.apk";
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("Content-Length", apk.length());
		download = new DownloadFileThread("POST /AjAxSocketIFC/downloadNewVersion", content, apk,
				new File(DB.AttachmentPath, "cancelled.apk").getPath());
		download.setDownloadFileListener(this);
		cancelAtStart = true;
		// run() on the test thread, so every callback has already happened when it returns.
		download.run();
		assertEquals(Arrays.asList("start", "cancel"), events);
	}

	/** The MD5 of 12.html starts with a 0, which the hex string keeps. */
	@Test
	public void md5KeepsItsLeadingZero() throws Exception {
		// A plain GET request line through the proxy head, with no content map and no file name.
		download = new DownloadFileThread("GET /" + DB.REQUEST_HEAD + "/knowledge/pages/12.html HTTP/1.1", null, null,
				new File(DB.AttachmentPath, "12.html").getPath());
		download.setDownloadFileListener(this);
		download.run();
		// The reported hash is 32 hex digits, with its leading 0 kept.
		assertEquals(Arrays.asList("start", "08c63a1967bd48b230852851f4c7786a"), events);
	}

	@Test
	public void cancelStoresThePromptTimeAndStartupGoesOn() throws Exception {
		// Taken before the click, so the stored prompt time must be at least this.
		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.cd_btncancel).performClick();
		assertTrue(sp.getLong("lastPromptTime", 0) >= before);
		// The static copy and the stored value must agree.
		assertEquals(MApplication.lastPromptTime, sp.getLong("lastPromptTime", 0));
		assertFalse(dialog.isShowing());
		assertEquals(MainActivity.class.getName(), StartupTest.nextActivity().getComponent().getClassName());
	}

	public void fileDownloadStart(long size) {
		events.add("start");
		// In the tests that leave cancelAtStart false, this call lets the download run on.
		download.setCancelDownload(cancelAtStart);
	}

	public void fileDownloadSuccess(String storage, String contentType, HashMap<String, Object> map, String md5) {
		// Records the MD5 reported for the downloaded file.
		events.add(md5);
	}

	public void fileUpdateDownloadSize(long size) {
	}

	public void fileDownloadFail() {
		// Recorded so that an unexpected failure shows up in the asserted list.
		events.add("fail");
	}

	public void cancelfileDownload() {
		events.add("cancel");
	}
}
