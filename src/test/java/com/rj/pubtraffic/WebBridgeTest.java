package com.rj.pubtraffic;

import static com.rj.pubtraffic.StartupTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.rj.connect.PortMonitorSocket;
import com.rj.pubtraffic.application.MApplication;
import com.rj.util.DB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import middleware.MiddlewareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The in-app proxy (PortMonitorSocket, started by MApplication) between the pages and the middleware. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

	@Before
	public void startServer() throws Exception {
		MiddlewareServer.start();
	}

	@Test
	public void pagesComeFromTheCacheOrTheMiddleware() throws Exception {
		File page = new File(DB.ResourcePath, "config/html/cached.html");
		page.getParentFile().mkdirs();
		byte[] body = "<p>缓存页</p>".getBytes("UTF-8");
		Files.write(page.toPath(), body);
		String head = "HTTP/1.1 200 OK\r\nContent-Type: text/html;charset=UTF-8\r\nContent-Length: " + body.length + "\r\n\r\n";
		Files.write(new File(page.getPath() + "_head").toPath(), head.getBytes("UTF-8"));
		assertEquals("<p>缓存页</p>", get(DB.PRE_URL + "config/html/cached.html"));
		assertTrue(get(DB.PRE_URL + "knowledge/pages/guide.html").contains("<h3>办事指南</h3>"));
	}

	@Test
	public void imagesComeFromTheResourceFolderOnly() throws Exception {
		File img = new File(DB.ResourcePath, "config/html/img/car.png");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[] {1, 2, 3});
		String imgsrc = "http://" + DB.HTTPSERVER_HOST + ":" + DB.HTTPSERVER_PORT + "/@imgsrc@";
		assertArrayEquals(new byte[] {1, 2, 3}, read(new URL(imgsrc + img.getPath()).openStream()));
		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
		Files.write(own.toPath(), "笔记".getBytes("UTF-8"));
		try {
			get(imgsrc + own.getPath());
			fail("a file outside the resource folder was served");
		} catch (IOException expected) {
		}
	}

	/** A client still being served when the proxy's next accept times out gets its answer. */
	@Test
	public void aSlowClientOutlastsTheAcceptTimeout() throws Exception {
		File img = new File(DB.ResourcePath, "config/html/img/bus.png");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[] {4, 5});
		int port = DB.HTTPSERVER_PORT + 2, timeout = DB.HTTPSERVER_SO_TIMEOUT;
		DB.HTTPSERVER_PORT += 2;
		DB.HTTPSERVER_SO_TIMEOUT = 100;
		PortMonitorSocket proxy = new PortMonitorSocket(RuntimeEnvironment.getApplication());
		proxy.portMonitor();
		DB.HTTPSERVER_PORT -= 2;
		DB.HTTPSERVER_SO_TIMEOUT = timeout;
		Socket s = new Socket(DB.HTTPSERVER_HOST, port);
		Thread.sleep(400);
		s.getOutputStream().write(("GET /@imgsrc@" + img.getPath() + " HTTP/1.1\r\n\r\n").getBytes("UTF-8"));
		String answer = new String(read(s.getInputStream()), "ISO-8859-1");
		s.close();
		proxy.closeServerSocket();
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("\u0004\u0005"));
	}

	@Test
	public void ajaxMarkersShowTheLoadingDialogAndSetTheLoginState() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ajax("@@showProgressDialog@@", "{\"content\":\"正在提交\"}");
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("正在提交", ((TextView) loading.findViewById(R.id.pd_title)).getText().toString());
		ajax("@@dismissProgressDialog@@", "");
		assertTrue(waitFor(() -> !loading.isShowing()));

		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(DB.SharedPreferencesName, 0);
		ajax("@@loginSuccess@@", "");
		assertTrue(waitFor(() -> MApplication.isLogin == 1));
		assertEquals(1, sp.getInt("isLogin", 2));
		ajax("@@loginFail@@", "");
		assertTrue(waitFor(() -> MApplication.isLogin == 0));
		assertEquals(0, sp.getInt("isLogin", 2));
	}

	private static String get(String url) throws Exception {
		return new String(read(new URL(url).openStream()), "UTF-8");
	}

	/** A page's POST to the bridge; the proxy answers nothing and closes. */
	private static void ajax(String marker, String json) throws Exception {
		byte[] body = json.getBytes("UTF-8");
		Socket s = new Socket(DB.HTTPSERVER_HOST, DB.HTTPSERVER_PORT);
		OutputStream out = s.getOutputStream();
		out.write(("POST /" + DB.REQUEST_HEAD + "/AjAxSocketIFC" + marker + " HTTP/1.1\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
		read(s.getInputStream());
		s.close();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
