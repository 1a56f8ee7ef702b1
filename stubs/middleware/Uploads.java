// Stand-in for the upload service behind the middleware (imageUpload.action, the upload address of
// com.rj.activity.CommunicationMainActivity): stores each part of a multipart/form-data request in a new
// temporary folder and answers with the parts' names and sizes.
package middleware;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Uploads {

	/**
	 * raw is the whole request (head, blank line, body), type its Content-Type. The answer is a JSON array with
	 * one {"name", "filename" (file parts only), "size"} per part, in the order of the request.
	 */
	static byte[] store(byte[] raw, String type) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!m.find()) {
			throw new IOException("not a multipart request: " + type);
		}
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		File dir = Files.createTempDirectory("middleware-upload").toFile();
		JSONArray parts = new JSONArray();
		// the blank line that ends the request head gives the first delimiter its leading line break
		int p = indexOf(raw, delimiter, indexOf(raw, blank, 0) + 2);
		for (int i = 0; p >= 0 && raw.length > p + delimiter.length + 1 && raw[p + delimiter.length] != '-'; i++) {
			int start = indexOf(raw, blank, p + delimiter.length);
			int end = indexOf(raw, delimiter, start + blank.length);
			if (start < 0 || end < 0) {
				throw new IOException("broken multipart body");
			}
			String head = new String(raw, p, start - p, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(raw, start + blank.length, end);
			Files.write(new File(dir, "part" + i).toPath(), part);
			JSONObject entry = new JSONObject(true);
			entry.put("name", attribute(head, "name"));
			entry.put("filename", attribute(head, "filename"));
			entry.put("size", part.length);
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
