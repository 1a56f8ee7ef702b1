/*
 * Writes a quality-50 JPEG thumbnail of fromPath/orignImageName into saveTo, downsampled toward a
 * 320-pixel height. It is named "thumb_" plus the original name with its extension replaced by
 * ".rj", and that name is returned, or "" if writing fails.
 */
package com.rj.widget.chat.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressUtils {
		
	public static String THUMB_IMG_HEAD = "thumb_" ;//前缀
	
	public static String compress(String orignImageName, String fromPath, String saveTo) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromPath+"/"+orignImageName, opt);

		int scale = 1;
		if (opt.outHeight > 320) {

			// Rounds height/320: 1000px gives 3.625, so 3. The decoder may reduce inSampleSize to
			// a power of two, here 2.
			scale = (int) (opt.outHeight / 320f + 0.5f);
		}
		Log.v("fuck", "scale = " + scale);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = scale;
		Bitmap bmp = BitmapFactory.decodeFile(fromPath+"/"+orignImageName, opt);
		
		String result = "" ;
		result = THUMB_IMG_HEAD+orignImageName ;
		// A name without "." throws StringIndexOutOfBoundsException here, outside the try.
		result = result.substring(0,result.lastIndexOf("."))+".rj";//将文件后缀修改为".rj"
		
		File file = new File(saveTo, result) ;
		// Any existing thumbnail with the same name is replaced.
		if(file.exists()){
			file.delete() ;
		}
		try {
			file.createNewFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, out) ;
				out.flush() ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
			result = "" ;
		}
		
		return result;
	}

}
