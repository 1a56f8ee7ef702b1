// Stand-in for the upload service behind the middleware (imageUpload.action, the upload address of
// com.rj.activity.CommunicationMainActivity): answers a multipart/form-data request with its parts' names and
// sizes, keeping nothing.
package middleware;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Uploads {

	/**
	 * raw is the whole request (head, blank line, body), type its Content-Type. The answer is a JSON array with
	 * one {"name", "filename" (file parts only), "size"} per part, in the order of the request.
	 */
	static byte[] parts(byte[] raw, String type) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!m.find()) {
			throw new IOException("not a multipart request: " + type);
		}
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		JSONArray parts = new JSONArray();
		// the blank line that ends the request head gives the first delimiter its leading line break
		int p = indexOf(raw, delimiter, indexOf(raw, blank, 0) + 2);
		while (p >= 0 && raw.length > p + delimiter.length + 1 && raw[p + delimiter.length] != '-') {
			int start = indexOf(raw, blank, p + delimiter.length);
			int end = indexOf(raw, delimiter, start + blank.length);
			if (start < 0 || end < 0) {
				throw new IOException("broken multipart body");
			}
			String head = new String(raw, p, start - p, StandardCharsets.UTF_8);
			JSONObject entry = new JSONObject(true);
			entry.put("name", attribute(head, "name"));
			entry.put("filename", attribute(head, "filename"));
			entry.put("size", end - start - blank.length);
			parts.add(entry);
			p = end;
		}
		return parts.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	private static String attribute(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}
}
