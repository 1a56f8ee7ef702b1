// Stand-in for the WISP socket middleware that the app talks to (com.rj.connect.*, com.rj.socketchannel.*).
// Plain Java, no Android: answers the app's requests (version check, install package, app info, resource list and files,
// forwarded requests) from the files under stubs/middleware/data.
package middleware;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Framing (same as com.rj.socketchannel.OrdinarySocketConnection): one connection per request. The client
 * sends its whole request text (request line, "name: value" lines, blank line, body) as one gzip stream,
 * whose end marks the end of the request (see readRequest). The server answers with an HTTP-style head
 * (status line, headers, blank line) and a body of Content-Length bytes, then closes. A request it cannot answer (a
 * missing install package or resource file) is closed without a head, which the client counts as a failed download.
 *
 * Data folder: version.properties (version check, install package), appinfo.json (app info), resources/ (resource
 * list and files, forwarded requests), web/ (forwarded requests).
 * Text files name the app's in-app proxy as @PROXY@ (see proxy). A forwarded request for a folder of web/ with a
 * keyword parameter searches the items of the list files in it (see search).
 */
public class MiddlewareServer {

	private static final String CONFIG = "src/main/assets/serviceConfig.xml";
	/** Its HTTPSERVER_PORT is the app's in-app proxy, which the data's URLs name as @PROXY@. */
	private static final String APP_CONFIG = "src/main/assets/AppConfig.xml";
	private static final String DATA = "stubs/middleware/data";
	private static final String SEP = "@@RJ@@";

	private static ServerSocket server;
	private static File data;
	/** http://127.0.0.1:<HTTPSERVER_PORT of the app's config>, read on first use. */
	private static String proxy;

	/** Port from the first security_port of the config file, data from stubs/middleware/data. */
	public static int start() throws IOException {
		int port = Integer.parseInt(setting(CONFIG, "security_port"));
		start(port, new File(DATA));
		return port;
	}

	/** The number in the first <tag> of the config file. */
	private static String setting(String config, String tag) throws IOException {
		String xml = new String(read(new File(config)), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<" + tag + ">\\s*(\\d+)\\s*</" + tag + ">").matcher(xml);
		if (!m.find()) {
			throw new IOException("no " + tag + " in " + config);
		}
		return m.group(1);
	}

	/**
	 * Listens on 127.0.0.1:port, and with TLS on port + 1 (TlsListener); the other way round when the config's
	 * socket_type is 0 (TLS). A second call while running does nothing.
	 */
	public static synchronized void start(int port, File dataDir) throws IOException {
		if (server != null) {
			return;
		}
		data = dataDir.getCanonicalFile();
		boolean tls = "0".equals(setting(CONFIG, "socket_type"));
		server = listen(new ServerSocket(), tls ? port + 1 : port, "middleware");
		TlsListener.start(tls ? port : port + 1);
	}

	/** Binds ss to 127.0.0.1:port and serves each connection on its own thread until ss is closed. */
	static ServerSocket listen(final ServerSocket ss, int port, String name) throws IOException {
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
		return ss;
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
				TlsListener.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		if (port > 0) {
			start(port, new File(args.length > 1 ? args[1] : DATA));
		} else {
			port = start();
		}
		System.out.println("middleware stand-in on 127.0.0.1:" + port + ", data " + data);
		Thread.currentThread().join();
	}

	static void serve(Socket s) {
		try {
			s.setSoTimeout(60000);
			byte[] raw = readRequest(new BufferedInputStream(s.getInputStream()));
			String text = new String(raw, StandardCharsets.UTF_8);
			int end = text.indexOf("\r\n\r\n");
			String body = end < 0 ? "" : text.substring(end + 4);
			String[] lines = (end < 0 ? text : text.substring(0, end)).split("\r\n");
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0) {
					headers.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
				}
			}
			String line = lines[0];
			OutputStream out = s.getOutputStream();
			if (line.contains("/AjAxSocketIFC/versionUpdate")) {
				answer(out, "200 OK", "text/plain;charset=UTF-8", versionCheck(body.trim()).getBytes(StandardCharsets.UTF_8));
			} else if (line.contains("/AjAxSocketIFC/downloadNewVersion")) {
				sendFile(out, inside(data, body.trim()));
			} else if (line.contains("_method=getAllAppInfo")) {
				answerGzip(out, read(new File(data, "appinfo.json")));
			} else if (line.contains("_method=getResourcesList")) {
				answerGzip(out, resourceList(param(line, "appcode")));
			} else if ("download".equals(headers.get("Method-Type"))) {
				sendFile(out, inside(new File(data, "resources"), headers.get("File-Name")));
			} else if (line.contains("/imageUpload.action")) {
				answer(out, "200 OK", "application/json;charset=UTF-8", Uploads.parts(raw, headers.get("Content-Type")));
			} else {
				forward(out, line);
			}
			out.flush();
		} catch (EOFException e) {
			// the client closed without a request
		} catch (Exception e) {
			System.err.println("middleware: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Version check: "THE_NEW_VERSION" unless the recorded version of the client's app is newer. */
	private static String versionCheck(String clientVersion) throws IOException {
		Properties v = new Properties();
		InputStream in = new FileInputStream(new File(data, "version.properties"));
		try {
			v.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		// the client sends <APP_VERSION_ID>V<versionName>
		int i = clientVersion.lastIndexOf('V');
		if (i < 0 || !clientVersion.substring(0, i).equals(v.getProperty("appId"))) {
			return "";
		}
		String latest = v.getProperty("versionName");
		if (compare(latest, clientVersion.substring(i + 1)) <= 0) {
			return "THE_NEW_VERSION";
		}
		File apk = inside(data, v.getProperty("apk"));
		return v.getProperty("appName") + SEP + v.getProperty("appId") + "V" + latest + SEP + latest + SEP
				+ v.getProperty("description") + SEP + v.getProperty("date") + SEP + v.getProperty("apk") + SEP
				+ (apk == null ? 0 : apk.length());
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Resource list: every folder and file under resources/, or PATH_NOT_EXIST for an app code not in appinfo.json. */
	private static String resourceList(String appCode) throws IOException {
		File root = new File(data, "resources");
		String info = new String(read(new File(data, "appinfo.json")), StandardCharsets.UTF_8);
		if (appCode == null || !root.isDirectory()
				|| !info.matches("(?s).*\"AppCode\"\\s*:\\s*\"" + Pattern.quote(appCode) + "\".*")) {
			return "PATH_NOT_EXIST";
		}
		JSONArray entries = new JSONArray();
		list(root, "", entries);
		return entries.toJSONString();
	}

	private static void list(File dir, String prefix, JSONArray entries) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (File file : files) {
			String path = prefix + file.getName();
			String name = file.getName();
			String type = file.isDirectory() ? "folder" : name.substring(name.lastIndexOf('.') + 1);
			JSONObject entry = new JSONObject(true);
			entry.put("filepath", path);
			entry.put("filetype", type);
			entry.put("modified", f.format(new Date(file.lastModified())));
			entries.add(entry);
			if (file.isDirectory()) {
				list(file, path + "/", entries);
			}
		}
	}

	/** Forwarded request: the request's path, after the request head and any "adapter?open&url=http://host:port", from resources/ or web/. */
	private static void forward(OutputStream out, String line) throws IOException {
		String[] parts = line.split(" ");
		String path = parts.length > 1 ? parts[1] : "/";
		int a = path.indexOf("adapter?open&url=");
		if (a >= 0) {
			path = path.substring(a + "adapter?open&url=".length()).replaceFirst("^[a-z]+://[^/]*", "");
		} else {
			path = path.replaceFirst("^/[^/?]*", "");
		}
		// decoded as the app encodes file names: %20 (or '+') is a space, %2B a plus
		path = URLDecoder.decode(path.split("[?]")[0], "UTF-8");
		File file = inside(new File(data, "resources"), path);
		if (file == null) {
			file = inside(new File(data, "web"), path);
		}
		File web = new File(data, "web");
		File dir = new File(web, path).getCanonicalFile();
		String keyword = param(line, "keyword");
		if (file == null && keyword != null && dir.isDirectory() && dir.getPath().startsWith(web.getPath())) {
			byte[] found = search(dir, URLDecoder.decode(keyword, "UTF-8"));
			answer(out, "200 OK", "application/json;charset=UTF-8", found);
		} else if (file == null) {
			answer(out, "404 Not Found", "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			sendFile(out, file);
		}
	}

	/** Install package, resource file and forwarded answers: the file's bytes, or no answer at all when it is missing. */
	private static void sendFile(OutputStream out, File file) throws IOException {
		if (file == null) {
			throw new IOException("no such file");
		}
		String type = type(file.getName());
		answer(out, "200 OK", type, type.contains("charset") ? proxy(read(file)) : read(file));
	}

	/** A text file with each @PROXY@ replaced by the address of the app's in-app proxy. */
	private static synchronized byte[] proxy(byte[] text) throws IOException {
		if (proxy == null) {
			proxy = "http://127.0.0.1:" + setting(APP_CONFIG, "HTTPSERVER_PORT");
		}
		return new String(text, StandardCharsets.UTF_8).replace("@PROXY@", proxy).getBytes(StandardCharsets.UTF_8);
	}

	/** Forwarded search: the "msg" items of the folder's list files whose title or text holds the keyword. */
	private static byte[] search(File dir, String keyword) throws IOException {
		JSONArray found = new JSONArray();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			JSONArray items = JSON.parseObject(new String(read(f), StandardCharsets.UTF_8)).getJSONArray("msg");
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				if ((item.getString("title") + " " + item.getString("txt")).contains(keyword)) {
					found.add(item);
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("msg", found);
		return proxy(result.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** App info and resource list: the text gzipped, WISP-Content-Length giving its unpacked length. */
	private static void answerGzip(OutputStream out, String text) throws IOException {
		answerGzip(out, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answerGzip(OutputStream out, byte[] plain) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(plain);
		gz.close();
		answer(out, "200 OK", "text/html;charset=UTF-8", bos.toByteArray(), "WISP-Content-Length: " + plain.length);
	}

	private static void answer(OutputStream out, String status, String type, byte[] body, String... extra)
			throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		for (String h : extra) {
			head.append(h).append("\r\n");
		}
		head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
	}

	private static String type(String name) {
		String t = URLConnection.guessContentTypeFromName(name);
		if (name.endsWith(".apk")) {
			t = "application/vnd.android.package-archive";
		} else if (t == null) {
			t = name.endsWith(".js") ? "application/javascript" : name.endsWith(".css") ? "text/css"
					: name.endsWith(".json") ? "application/json" : "application/octet-stream";
		}
		return t.startsWith("text/") || t.endsWith("json") || t.endsWith("javascript") ? t + ";charset=UTF-8" : t;
	}

	/** The named file when it exists inside base, else null. */
	private static File inside(File base, String name) throws IOException {
		if (name == null || name.isEmpty()) {
			return null;
		}
		File f = new File(base, name).getCanonicalFile();
		String b = base.getCanonicalPath() + File.separator;
		return f.getPath().startsWith(b) && f.isFile() ? f : null;
	}

	private static String param(String line, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^& ]*)").matcher(line);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * The request: one gzip member with a plain 10-byte header. Reading stops where its deflate data and
	 * 8-byte trailer end, so the client needs no half-close (which TLS sockets do not offer).
	 */
	private static byte[] readRequest(InputStream in) throws IOException {
		byte[] head = new byte[10];
		new DataInputStream(in).readFully(head);
		if ((head[0] & 0xff) != 0x1f || (head[1] & 0xff) != 0x8b || head[3] != 0) {
			throw new IOException("not a gzip request");
		}
		Inflater inf = new Inflater(true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		byte[] out = new byte[4096];
		try {
			while (!inf.finished()) {
				if (inf.needsInput()) {
					int n = in.read(buf);
					if (n < 0) {
						throw new EOFException();
					}
					inf.setInput(buf, 0, n);
				}
				bos.write(out, 0, inf.inflate(out));
			}
			// the gzip trailer (CRC, size) is read too, so that closing with unread bytes sends no reset
			new DataInputStream(in).skipBytes(Math.max(0, 8 - inf.getRemaining()));
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			inf.end();
		}
		return bos.toByteArray();
	}
}
