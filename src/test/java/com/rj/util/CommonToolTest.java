/*
 * Tests CommonTool's helpers for request and response text in plain JUnit, with no Robolectric
 * runner. mergeString joins a request line, headers and body with CRLF separators. gzipEncode and
 * gzipDecode round-trip bytes in a given charset. separatedString turns a header block into a
 * name-to-value map. readResourceJson and writeResourceJson store a map of paths to string pairs
 * in a file.
 */
package com.rj.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestIsMergedGzippedAndReadBack() throws Exception {
		String body = "pubtraffic_androidV1.0";
		HashMap<String, Object> headers = new HashMap<String, Object>();
		// The length is stored as an Integer and is expected back as the string "22", the length
		// of the 22-character body.
		headers.put("Content-Length", body.length());
		headers.put("user-agent", "Mozilla/4.0 (compatible; RJ-WISP-Client)");
		String text = CommonTool.mergeString("SOCKET /AjAxSocketIFC/versionUpdate/android", headers, body);
		assertTrue(text.startsWith("SOCKET /AjAxSocketIFC/versionUpdate/android\r\n"));
		assertTrue(text.endsWith("\r\n\r\n" + body));
		byte[] gz = CommonTool.gzipEncode(text.getBytes("UTF-8"));
		// The first argument is the decoded length. Here it is the text's char count, which equals
		// its UTF-8 byte count because the text is all ASCII.
		String back = CommonTool.gzipDecode(text.length(), gz, "UTF-8");
		assertEquals(text, back);
		// Only the part before the blank line is parsed. The request line has no name-value pair
		// and is not counted, so exactly the two headers remain.
		HashMap<String, String> parsed = CommonTool.separatedString(back.substring(0, back.indexOf("\r\n\r\n")));
		assertEquals(2, parsed.size());
		assertEquals("22", parsed.get("Content-Length"));
		assertEquals("Mozilla/4.0 (compatible; RJ-WISP-Client)", parsed.get("user-agent"));
	}

	@Test
	public void responseBodyIsDecodedInItsCharset() throws Exception {
		HashMap<String, String> head = CommonTool.separatedString(
				"HTTP/1.1 200 OK\r\nWISP-Content-Length: 17\r\nContent-Type: text/html;charset=GBK\r\n\r\n");
		assertEquals("text/html;charset=GBK", head.get("Content-Type"));
		// The status line is left out in the same way, leaving only the two header entries.
		assertEquals(2, head.size());
		String json = "[{\"name\":\"交管\"}]";
		byte[] gz = CommonTool.gzipEncode(json.getBytes("GBK"));
		// 17 is the GBK byte count of the JSON: 13 ASCII bytes plus two bytes for each of the two
		// Chinese characters, not its 15-char length.
		assertEquals(json, CommonTool.gzipDecode(Integer.parseInt(head.get("WISP-Content-Length")), gz, "GBK"));
		// A null header block gives an empty map, not null.
		assertTrue(CommonTool.separatedString(null).isEmpty());
	}

	@Test
	public void resourceListRoundTripAndMissingFile() throws Exception {
		File f = new File(tmp.getRoot(), "res/sourcelist.txt");
		// Reading a file that does not exist yet gives null.
		assertNull(CommonTool.readResourceJson(f));
		HashMap<String, String[]> m = new HashMap<String, String[]>();
		m.put("/r/config/html/index.html", new String[] { "html", "2013-04-05 12:06:52" });
		// The res directory does not exist before this call, so the write must create it for the
		// read below to succeed.
		CommonTool.writeResourceJson(m, f.getPath());
		assertArrayEquals(m.get("/r/config/html/index.html"), CommonTool.readResourceJson(f).get("/r/config/html/index.html"));
	}
}
