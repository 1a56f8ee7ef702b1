/*
 * Image-file helpers for Android bitmaps, several of which rewrite the image file in place.
 * compressBitmap decodes the file at half resolution, then re-encodes it as JPEG at falling
 * quality until it fits a size limit. addTimeStamp loads the file through bufferDecodeBitmap,
 * which reads the whole file into memory with readStream. It then draws the current date and time
 * into one corner and overwrites the file as JPEG. computeSampleSize and its helper turn image
 * bounds held in a BitmapFactory.Options into a sample size, so the caller must fill outWidth and
 * outHeight first, for example with an inJustDecodeBounds decode. compressBitmap, addTimeStamp and
 * bufferDecodeBitmap catch exceptions and print them instead of throwing.
 */
package com.rj.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoTool  {
   
	private static final String TAG = "PhotoTool";

	/**
	 * 压缩图片，结果写回原文件
	 * @param imagePath
	 */
	public static void compressBitmap(String imagePath) {
		
		try {
			File jpg = new File(imagePath);
			// A missing file is left alone, and the method returns without any output.
			if (jpg.exists()) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, opts);
				// The sample size is fixed at 2 whatever bounds the previous decode found, so each
				// side is halved: 4000x3000 decodes as 2000x1500.
				opts.inSampleSize = 2;
				opts.inJustDecodeBounds = false;
				// decodeFile returns null for data it cannot decode, and the compress call below
				// then throws. The catch block absorbs that, and the file stays unchanged.
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				int quality = 100;
				// 逐步降低质量，直到不超过310KB或质量降到0
				while (baos.toByteArray().length / 1024 > 310 && quality > 0) {
					baos.reset();
					quality = quality - 10;
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				}
				// The file is only opened, and so truncated, once the final bytes are ready. The
				// finally block closes the stream even if the write fails.
				FileOutputStream fOut = new FileOutputStream(jpg);
				try {
					fOut.write(baos.toByteArray());
					fOut.flush();
				} finally {
					fOut.close();
				}
				baos.flush();
				baos.close();
				// Recycling frees the pixel memory early, and the bitmap must not be used
				// afterwards.
				bitmap.recycle();
				return;
			}
			return;

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
     * 计算图片采样率
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return int
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Results up to 8 round up to a power of two (3→4, 5→8), and larger ones round up to a
		// multiple of 8 (9→16, 17→24). An initial size of 0 or less yields 1.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 计算初始采样率
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return int
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// These values come from a previous bounds decode, so this method only does arithmetic on
		// the image size.
		double w = options.outWidth;
		double h = options.outHeight;
		Log.e(TAG, "w = " + w);
		Log.e(TAG, "h = " + h);
		// lowerBound is the smallest sample that keeps w*h/size² under the pixel cap. For
		// 4000x3000 with a cap of 1,000,000, sqrt(12)≈3.46 gives 4, and -1 means no cap.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// upperBound is the largest sample that keeps the shorter side at least minSideLength. For
		// 4000x3000 with 500, min(8, 6) gives 6, and -1 gives 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When both limits are given and overlap, the side limit wins. In the example above, 6 is
		// returned, and computeSampleSize then rounds it to 8.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
    
    /**
     * 时间戳枚举
     */
    public enum StampLocate{
    	TOP_LEFT,
    	TOP_RIGHT,
    	BOTTOM_LEFT,
    	BOTTOM_RIGHT
    }
    
    /**
     * 添加时间戳，结果写回原文件
     * @param context
     * @param path
     * @param stamp
     */
    public static void addTimeStamp(Context context, String path,StampLocate stamp)
    {
    	// A null result means the file is missing or could not be decoded, and then nothing is
    	// written.
    	Bitmap newBm = bufferDecodeBitmap(path);
    	Log.v(TAG, "src = "+newBm);
    	if(newBm==null)
    		return;	
    	// Text size and padding scale with screen density: at density 2, the text is 50 px and the
    	// padding is 100 px.
    	float mDensity = context.getResources().getDisplayMetrics().density;
    	int w = newBm.getWidth();
    	int h = newBm.getHeight();
    	Date newDate = new Date();
    	// The stamp is the device's current time, formatted with a fixed pattern and Locale.CHINA.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.CHINA);
    	final String mstrTitle = sdf.format(newDate);
    	// The result canvas is ARGB_4444, so the saved photo carries 4 bits per channel.
    	Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
    	Canvas cv = new Canvas(bmpTemp);
    	Paint mpaint = new Paint();
    	Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    	mpaint.setColor(Color.parseColor("#edb045"));
    	mpaint.setTypeface(font);	    	
    	mpaint.setTextSize(25 * mDensity);
    	 //设置图片展示
    	cv.drawBitmap(newBm, 0, 0, mpaint);
    	final float padding = 50*mDensity;
    	// The shadow is set after the photo is drawn, so only the text gets it.
    	mpaint.setShadowLayer(10, 0, 0, Color.BLACK);
    	// The y values are text baselines. The right-hand corners switch to right alignment, so
    	// the text ends at w-padding instead of starting there.
    	switch(stamp){
    	case TOP_LEFT:
    		cv.drawText(mstrTitle, padding, padding, mpaint);
    		break;
    	case TOP_RIGHT:
    		mpaint.setTextAlign(Paint.Align.RIGHT);   
    		cv.drawText(mstrTitle, w-padding, padding, mpaint);
    		break;
    	case BOTTOM_LEFT:
    		cv.drawText(mstrTitle, padding, h-padding, mpaint);
    		break;
    	case BOTTOM_RIGHT:
    		mpaint.setTextAlign(Paint.Align.RIGHT);  
    		cv.drawText(mstrTitle, w-padding, h-padding, mpaint);
    		break;
    
    	}
    	//保存所有元素
    	cv.save(Canvas.ALL_SAVE_FLAG);	    	
    	// The save and restore pair encloses no drawing, so it leaves the canvas unchanged.
    	cv.restore();  	    	
    	try
    	{
    		FileOutputStream out;
    			// This overwrites the source file at JPEG quality 100.
    			out = new FileOutputStream(new File(path));
    	    	if (bmpTemp!=null) 
    	    	{
    	    		bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, out);   
    	    	}
    			out.flush();
    			out.close();
    	    }
    	    catch (Exception e) 
    	    {
    			e.printStackTrace();
    	    }
    	    finally
    	    {  
    	    	 // Both bitmaps are recycled whether or not the write succeeded.
    	    	 if (bmpTemp != null) 
    	    		 bmpTemp.recycle();
    	    	 if(newBm != null)
    	    		 newBm.recycle();
    	    }
    }    
    
    /**
     * 输入流到字节数组
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
    	// The method reads in 1 KB chunks until read returns -1, and it closes the input stream it
    	// was given.
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int len = -1;
    	while( (len=inStream.read(buffer)) != -1){
    		outStream.write(buffer, 0, len);
    	}
    	outStream.close();
    	inStream.close();
    	return outStream.toByteArray();
    }
    
    /**
     * 将文件整体读入字节数组后解码为图片
     * @param imagePath 图片路径
     * @return bmp  Bitmap 图片，失败时为null
     * */
    public static Bitmap bufferDecodeBitmap(String imagePath){
    	Bitmap bmp = null;
    	BitmapFactory.Options bfOptions=new BitmapFactory.Options(); 
    	bfOptions.inDither=false;
    	bfOptions.inPurgeable=true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared  
    	// A 10 KB scratch buffer is given to the decoder.
    	bfOptions.inTempStorage=new byte[10*1024]; 
    	bfOptions.inJustDecodeBounds=false;
    	File file = new File(imagePath);
    	if(file.exists()){
    		try {
    			FileInputStream fis = new FileInputStream(file);
    			Log.v(TAG, "fis = "+fis);
    			if(fis!=null){
    				byte[] imgdata = readStream(fis);
    				Log.v(TAG, "length = "+imgdata.length);
    	    		// The whole file is held in memory as a byte array while it decodes.
    	    		// readStream has already closed fis, so this close is a second close.
    	    		bmp = BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length ,bfOptions);
    	    		fis.close();
    			}
    			
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return bmp;
    }

}
