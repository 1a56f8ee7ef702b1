/*
 * Static helpers that wrap a Bitmap as a Drawable, draw any Drawable into a new Bitmap, and build
 * a Matrix that scales a bitmap by a density factor; the calls are independent and keep no state.
 */
package com.rj.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Conversions between Drawable and Bitmap, and the matrix that scales a bitmap to the screen.
 */
public class ImageUtils {

	/**
	 * Bitmap转Drawable
	 */
	public static Drawable convertBitmap2Drawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Drawable转Bitmap；非BitmapDrawable按其固有尺寸绘制
	 */
	public static Bitmap convertDrawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain colour, report -1; the floor of 1
		// keeps createBitmap from being given a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 按屏幕密度缩放图片的矩阵，缩放后的宽高取整且不小于1像素
	 * @param bitmap 要缩放的图片
	 * @param scale 屏幕密度
	 */
	public static Matrix getScaleMatrixByBitmap(Bitmap bitmap, float scale) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis factor is the rounded target size over the source size, e.g. w=33, scale=1.5:
		// round(49.5)=50, factor 50/33≈1.515, so the scaled width lands on a whole pixel.
		matrix.postScale(Math.max(Math.round(w * scale), 1) / (float) w,
				Math.max(Math.round(h * scale), 1) / (float) h);
		return matrix;
	}
}
