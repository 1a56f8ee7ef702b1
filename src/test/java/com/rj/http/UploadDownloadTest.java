/*
 * Runs the upload and download clients against MiddlewareServer, which setUp starts before each
 * test. The class itself is the listener for HttpClientUtil.fileUpload, UploadFileThread and
 * HttpFileDownloadTask: start and progress callbacks append to events, and the outcome callbacks
 * store a path, a response body or "fail" in result. await pumps the main looper until result is
 * set, then clears it, so one test can run several calls in sequence. The server's upload response
 * is a JSON array describing each received part by name, optional filename and size, which lets
 * assertions check exactly what was sent.
 */
package com.rj.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rj.connect.UploadFileThread;
import com.rj.pubtraffic.util.HttpFileDownloadTask;
import com.rj.util.DB;
import com.rj.util.FormFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import middleware.MiddlewareServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadDownloadTest implements FileUploadAsyncTask.AUploadFileListener, UploadFileThread.UploadFileListener,
		HttpFileDownloadTask.OnHttpFileDownloadListener {
	/**
	 * fileUpload gets this with DB.PRE_URL prepended, while UploadFileThread is given it as it
	 * stands.
	 */
	private static final String UPLOAD = "adapter?open&url=http://upload.example:9093/wisp_platform/platform/imageUpload.action";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File photo;
	private final List<Object> events = new ArrayList<Object>();
	private String result;

	@Before
	public void setUp() throws Exception {
		MiddlewareServer.start();
		// A 3000-byte body; its size is echoed back by the server, so a truncated upload would
		// show up in the response.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), data);
	}

	@Test
	public void uploadSendsTheFileWholeAndReportsProgress() throws Exception {
		HttpClientUtil.fileUpload(DB.PRE_URL + UPLOAD, Collections.singletonList(photo.getPath()), this);
		assertEquals("[{\"name\":\"photo.jpg\",\"filename\":\"photo.jpg\",\"size\":3000}]", await());
		assertEquals("start", events.get(0));
		// The first event is the start callback and the last is progress 100.
		assertEquals(100, events.get(events.size() - 1));
	}

	@Test
	public void uploadWithMissingFile() throws Exception {
		File missing = new File(tmp.getRoot(), "test1.jpg");
		// One form field, whose value "test1.jpg" is 9 bytes, plus two file parts; the missing
		// file is left out of the request, so the response lists only the field and photo.jpg.
		new UploadFileThread(UPLOAD, Collections.singletonMap("fileName1", "test1.jpg"), Arrays.asList(
				new FormFile(missing, "image", null), new FormFile(photo, "image", null)), this).execute();
		assertEquals("[{\"name\":\"fileName1\",\"size\":9},{\"name\":\"image\",\"filename\":\"photo.jpg\",\"size\":3000}]",
				await());
		HttpClientUtil.fileUpload(DB.PRE_URL + UPLOAD, Collections.singletonList(missing.getPath()), this);
		// Uploading a list that holds only the missing file reports failure.
		assertEquals("fail", await());
	}

	@Test
	public void downloadThroughTheProxy() throws Exception {
		// Expected bytes are read from the server's resource folder, relative to the working
		// directory.
		File page = new File("stubs/middleware/data/resources/config/html/index.html");
		new HttpFileDownloadTask(DB.PRE_URL + "config/html/index.html", "index.html", tmp.getRoot().getPath(), this).execute();
		String path = await();
		// A download reports the file length at start and then only progress 100.
		assertEquals(Arrays.<Object>asList("start " + page.length(), 100), events);
		assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(new File(path).toPath()));
		// the task percent-encodes the file name, a space as %20, and keeps the query
		File map = new File("stubs/middleware/data/web/knowledge/img/路线图 2.png");
		new HttpFileDownloadTask(DB.PRE_URL + "knowledge/img/路线图 2.png", "map.png", tmp.getRoot().getPath(), this).execute();
		assertArrayEquals(Files.readAllBytes(map.toPath()), Files.readAllBytes(new File(await()).toPath()));
		new HttpFileDownloadTask(DB.PRE_URL + "knowledge/img/路线图 2.png?v=2", "map2.png", tmp.getRoot().getPath(), this).execute();
		assertArrayEquals(Files.readAllBytes(map.toPath()), Files.readAllBytes(new File(await()).toPath()));
		// A file the server doesn't have ends in downloadFail.
		new HttpFileDownloadTask(DB.PRE_URL + "config/html/none.html", "none.html", tmp.getRoot().getPath(), this).execute();
		assertEquals("fail", await());
	}

	private String await() throws InterruptedException {
		// Waits up to 300 × 50 ms = 15 s, idling first so callbacks posted to the main thread can
		// set result.
		for (int i = 0; i < 300 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String r = result;
		// Clearing result means the next await can't return this call's outcome.
		result = null;
		return r;
	}

	public void uploadFileStart() {
		events.add("start");
	}

	public void uploadFileProgress(int progress) {
		events.add(progress);
	}

	public void uploadFileSuccess(String r) {
		result = r;
	}

	public void uploadFileFail() {
		result = "fail";
	}

	public void startDownload(long fileSize) {
		events.add("start " + fileSize);
	}

	public void onDownloadProgress(long progressSize, int progress) {
		// Only the percentage is recorded, so download events compare as ["start <size>", 100].
		events.add(progress);
	}

	public void downloadSuccess(String filePath) {
		result = filePath;
	}

	public void downloadFail() {
		result = "fail";
	}
}
