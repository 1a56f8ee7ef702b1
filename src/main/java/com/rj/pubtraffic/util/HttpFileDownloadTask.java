/*
 * Downloads one file over HTTP on a background thread and reports to an optional listener on the
 * UI thread. The constructor percent-encodes the file name in the last URL segment; doInBackground
 * calls download, which publishes the content length first and then the running byte count after
 * each chunk. onProgressUpdate tells these apart with the isFirst flag, turns counts into whole
 * percentages and notifies only when the percentage rises. onPostExecute reports success with the
 * saved path, or deletes any partly written file and reports failure.
 */
package com.rj.pubtraffic.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpFileDownloadTask extends AsyncTask<Void, Long, Integer> {
	private final String TAG = "HttpFileDownloadTask";
	/** 编码 */
	private static final String ENCODING = "UTF-8";

	/** 下载成功 **/
	private static final int DOWNLOAD_SECCESS = 0;
	/** 下载失败 **/
	private static final int DOWNLOAD_FAIL = 1;
	/*** 缓冲区大小 **/
	private static final int BUFFER_SIZE = 8 * 1024;

	private String urlString = "";
	private String fileDir = "";
	private String fileName = "";
	/**
	 * Set only once the server answers 200; until then it stays "", and onPostExecute uses it both
	 * for the success report and for cleanup.
	 */
	private String filePath = "";
	/**
	 * True until the first progress value arrives, because that first value is the total size
	 * rather than a byte count.
	 */
	private boolean isFirst = true;
	private long fileSize = 0;
	/**
	 * Highest percentage reported so far; progress is passed on only when it goes above this.
	 */
	private int curProgress = 0;

	public OnHttpFileDownloadListener onHttpFileDownloadListener;

	public interface OnHttpFileDownloadListener {
		/** 开始下载 **/
		void startDownload(long fileSize);

		void onDownloadProgress(long progressSize, int progress);

		/** 下载成功 **/
		void downloadSuccess(String filePath);

		/** 下载失败 **/
		void downloadFail();

	}

	public HttpFileDownloadTask(String urlString, String fileName,
			String fileDir, OnHttpFileDownloadListener onHttpFileDownloadListener) {
		this.urlString = urlString;
		String[] split = urlString.split("\\/");
		try {
			// Only the file name of the last segment is encoded, a space as %20; its query stays.
			String filename = split[split.length - 1].split("[?]")[0];
			String filenamelast = URLEncoder.encode(filename,
					ENCODING).replace("+", "%20");
			// Example: for a URL ending in /my file.pdf?x=1 the segment is "my file.pdf?x=1", its
			// name "my file.pdf" becomes "my%20file.pdf", and the splice keeps "?x=1" after it.
			int at = this.urlString.lastIndexOf(split[split.length - 1]);
			this.urlString = this.urlString.substring(0, at) + filenamelast
					+ this.urlString.substring(at + filename.length());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		// Logs the URL as it was passed in, before the encoding above.
		Log.e(TAG, "下载地址:" + urlString);
		this.fileName = fileName;
		this.fileDir = fileDir;
		this.onHttpFileDownloadListener = onHttpFileDownloadListener;
		filePath = "";
		isFirst = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// A non-200 response (false) and any thrown exception both map to DOWNLOAD_FAIL.
			if (!download(urlString, fileName)) {
				return DOWNLOAD_FAIL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return DOWNLOAD_FAIL;
		}
		return DOWNLOAD_SECCESS;
	}

	/**
	 * 时时更新onProgressUpdate方法
	 * */
	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);

		if (isFirst) {
			isFirst = false;
			Log.v(TAG, "【开始下载】文件大小: " + values[0] + " Byte");
			fileSize = values[0];
			if (null != onHttpFileDownloadListener)
				onHttpFileDownloadListener.startDownload(fileSize);
		} else {
			Log.v(TAG, "【已下载】" + values[0] + " Byte");
			// Example: 40960 of 102400 bytes gives 40960*100/102400 = 40; the product is computed
			// in long, so it stays exact for large files.
			int progress = (int) (values[0] * 100 / fileSize);
			// Many chunks fall within the same percent, so this check limits the listener to one
			// call per percentage step.
			if (progress > curProgress) {
				curProgress = progress;
				Log.e(TAG, "【当前进度】" + curProgress);
				if (null != onHttpFileDownloadListener)
					onHttpFileDownloadListener.onDownloadProgress(values[0],
							curProgress);
			}

		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		switch (result) {
		case DOWNLOAD_SECCESS:
			Log.v(TAG, "【下载成功】文件路径:" + filePath);
			if (null != onHttpFileDownloadListener)
				onHttpFileDownloadListener.downloadSuccess(filePath);
			break;
		case DOWNLOAD_FAIL:
			Log.v(TAG, "【下载失败】文件路径:" + filePath);
			// filePath is still "" unless a 200 response was received, in which case the partial
			// file is removed here.
			File mFile = new File(filePath);
			if (mFile.exists()) {
				mFile.delete();
			}
			if (null != onHttpFileDownloadListener)
				onHttpFileDownloadListener.downloadFail();
			break;
		default:
			break;
		}
	}

	/**
	 * 下载方法
	 */
	private boolean download(String urlString, String fileName)
			throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		Log.v(TAG, "【响应码】" + conn.getResponseCode());
		long curSize = 0;
		// getContentLength returns -1 when the server sends no length; this value is published
		// first as the total size.
		long fileSize = conn.getContentLength();
		if (conn.getResponseCode() == 200) {
			// Published before any bytes are read, so onProgressUpdate receives the total first,
			// as its isFirst branch expects.
			publishProgress(fileSize);
			Log.v(TAG, "【文件大小】" + fileSize + " Byte");

			filePath = fileDir + File.separator + fileName;
			File file = new File(filePath);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			if (!file.exists())
				file.createNewFile();
			// 下载文件
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bufFos = new BufferedOutputStream(fos);
			DataInputStream dis = new DataInputStream(conn.getInputStream());

			byte[] buffer = new byte[BUFFER_SIZE];
			int size = 0;
			try {
				while ((size = dis.read(buffer, 0, buffer.length)) != -1) {
					bufFos.write(buffer, 0, size);
					// Flushing each chunk keeps the byte count published next in line with what
					// has been passed on to the file stream.
					bufFos.flush();
					curSize += size;
					publishProgress(curSize);
				}
			} finally {
				// Streams are closed whether the copy ends or fails.
				bufFos.close();
				fos.flush();
				fos.close();
				dis.close();
			}
			return true;
		}
		// Any status other than 200 returns false without touching the file system.
		return false;
	}

}
