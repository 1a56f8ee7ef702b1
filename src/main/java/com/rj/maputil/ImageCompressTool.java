package com.rj.maputil;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Crops a map snapshot to a width/height ratio and saves it compressed.
 */
public class ImageCompressTool {

	/**
	 * 从图片中间截取宽高比为ratio的部分
	 * @param ratio 宽/高
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, float ratio) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Too wide: keep full height, trim left and right equally; e.g. 1000x500 at ratio 1.5
		// keeps 750x500 from x=125.
		if (w > h * ratio) {
			int newW = Math.round(h * ratio);
			return Bitmap.createBitmap(bitmap, (w - newW) / 2, 0, newW, h);
		}
		// Otherwise keep full width and trim top and bottom, keeping at least one row.
		int newH = Math.max(Math.round(w / ratio), 1);
		return Bitmap.createBitmap(bitmap, 0, (h - newH) / 2, w, newH);
	}

	/**
	 * 按质量压缩图片并保存到文件
	 * @return 保存成功返回true
	 */
	public static boolean compressBitmap(Bitmap bitmap, int quality, Bitmap.CompressFormat format, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// compress can fail without throwing; its result is passed back.
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
