/*
 * Headers are written by mergeString and read back by separatedString in one shared format: "name:
 * value" lines joined by CRLF, with a blank line before the body. The gzip and file-reading
 * helpers all drain their input through the private copy loop. The resource list is a JSON map
 * from path to string array, read with readResourceJson and written with writeResourceJson through
 * stringToFile.
 */
package com.rj.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 中间件通信用到的静态工具：报文拼接与拆分、gzip编解码、文件读写
 */
public class CommonTool {

	/** 字节转字符串(UTF-8)，null返回null */
	public static String byteToString(byte[] data) {
		if (data == null) {
			return null;
		}
		// The charset is named explicitly, so the result does not depend on the platform default.
		return new String(data, Charset.forName("UTF-8"));
	}

	/** 当前应用的versionName，取不到时为空串 */
	public static String getVersionName(Context context) throws IOException {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest gives none, so callers always get a non-null
			// string.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** gzip压缩 */
	public static byte[] gzipEncode(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(data);
		// close() writes the gzip trailer, so it must run before toByteArray; otherwise the bytes
		// would be an incomplete stream.
		gos.close();
		return bos.toByteArray();
	}

	/**
	 * gzip解压并按charset转成字符串
	 * @param length 解压后的长度(WISP-Content-Length)
	 */
	public static String gzipDecode(int length, byte[] data, String charset) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		// length only sizes the starting buffer; zero or negative falls back to 1024, and the
		// buffer grows if the real data is larger.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length > 0 ? length : 1024);
		copy(gis, bos);
		gis.close();
		return new String(bos.toByteArray(), charset);
	}

	/**
	 * 拼接报文：首行、每个"名: 值"一行、空行，再接body(可为null)
	 */
	public static String mergeString(String head, HashMap<String, Object> headers, String body) {
		StringBuilder sb = new StringBuilder(head).append("\r\n");
		if (headers != null) {
			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				// HashMap iteration gives the header lines in no fixed order, and a null value is
				// appended as the text "null".
				sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
			}
		}
		// The blank line that ends the headers is always written, even with no headers and no
		// body.
		sb.append("\r\n");
		if (body != null) {
			sb.append(body);
		}
		return sb.toString();
	}

	/**
	 * 拆分报文头：返回 名→值，首行(状态行)不含": "时略过
	 */
	public static HashMap<String, String> separatedString(String headText) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (headText == null) {
			return map;
		}
		for (String line : headText.split("\r\n")) {
			int i = line.indexOf(": ");
			// i > 0 skips lines without ": " and lines that start with it; "Content-Type:
			// text/html" gives key "Content-Type" and value "text/html", and a repeated name keeps
			// its last value.
			if (i > 0) {
				map.put(line.substring(0, i).trim(), line.substring(i + 2).trim());
			}
		}
		return map;
	}

	/** 读文件全部字节 */
	public static byte[] readByteFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The starting buffer is sized from the file length, but copy still reads to the end
			// of the stream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
			copy(in, bos);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 逐行读文本文件，每行以\r\n结尾(保存的包头原样回写，含结尾空行) */
	public static String readLineFile(File file) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line terminators, so CRLF is added back after each line,
				// including a last line that had none.
				sb.append(line).append("\r\n");
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}

	/** 读本地资源列表(路径→{类型,修改时间})，文件不存在返回null */
	public static HashMap<String, String[]> readResourceJson(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		// The anonymous TypeReference carries the generic type, so the values come back as
		// String[].
		return JSON.parseObject(new String(readByteFile(file), "UTF-8"),
				new TypeReference<HashMap<String, String[]>>() {
				});
	}

	/** 保存本地资源列表，失败只打印 */
	public static void writeResourceJson(HashMap<String, String[]> map, String path) {
		try {
			stringToFile(JSON.toJSONString(map), path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文本写入文件(UTF-8)，没有的上级目录会创建 */
	public static void stringToFile(String text, String path) throws IOException {
		File file = new File(path);
		// A bare file name has no parent, so there is no directory to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 only at end of stream; only the n bytes actually read are written.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
