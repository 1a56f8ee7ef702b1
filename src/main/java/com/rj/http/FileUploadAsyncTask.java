/*
 * Uploads local files and optional text fields to a URL as one multipart POST on a background
 * thread, and reports start, percentage progress and outcome to an optional listener.
 * doInBackground builds the body, stores its length in totalSize, wraps it in a
 * ProgressOutHttpEntity whose callback publishes percentages, and passes it to uploadFile.
 * uploadFile returns the response body, or the FAIL text when the upload does not succeed.
 * onPostExecute compares the result with that text to choose the success or failure callback. Set
 * the listener before execute, because onPreExecute reads it.
 */
package com.rj.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 多文件上传
 */
public class FileUploadAsyncTask extends AsyncTask<List<String>, Integer, String> {

	private static final String TAG = "FileUploadAsyncTask";
	private static final String SUCCESS = "提交成功";
	private static final String FAIL = "提交失败";
	private static final String ENCODING = "UTF-8";

	private String url = "";
	/**
	 * Assigned in doInBackground before the upload starts, and then used as the denominator for
	 * every progress percentage.
	 */
	private long totalSize;
	/**
	 * Text fields sent ahead of the files. The three-argument constructor replaces this list, and
	 * null means no fields.
	 */
	private List<BasicNameValuePair> mParams = new LinkedList<BasicNameValuePair>();
	/**
	 * Optional listener: every callback checks it for null first.
	 */
	private AUploadFileListener uploadFileListener;

	/** 上传文件监听 */
	public interface AUploadFileListener {
		void uploadFileStart();

		void uploadFileProgress(int progress);

		void uploadFileSuccess(String result);

		void uploadFileFail();
	}

	public FileUploadAsyncTask(String url) {
		this.url = url;
	}

	public FileUploadAsyncTask(String url, AUploadFileListener uploadFileListener, List<BasicNameValuePair> params) {
		this.url = url;
		this.uploadFileListener = uploadFileListener;
		this.mParams = params;
		Log.e(TAG, "上传地址 = " + url);
	}

	public void setUploadFileListener(AUploadFileListener uploadFileListener) {
		this.uploadFileListener = uploadFileListener;
	}

	@Override
	protected void onPreExecute() {
		if (uploadFileListener != null) {
			uploadFileListener.uploadFileStart();
		}
	}

	@Override
	protected String doInBackground(List<String>... params) {
		MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
		// 设置浏览器兼容模式
		entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// 设置请求的编码格式
		entitys.setCharset(Charset.forName(ENCODING));

		if (mParams != null) {
			for (BasicNameValuePair bnvp : mParams) {
				try {
					entitys.addPart(bnvp.getName(), new StringBody(bnvp.getValue(), Charset.forName(ENCODING)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Only the first list passed to execute is read. Each file's part is named after its file
		// name, so two paths that end in the same name give two parts with that name.
		List<String> paths = params[0];
		for (int i = 0; i < paths.size(); i++) {
			File file = new File(paths.get(i));
			entitys.addPart(file.getName(), new FileBody(file));
			Log.e(TAG, "上传文件名 = " + file.getName());
		}
		HttpEntity httpEntity = entitys.build();
		totalSize = httpEntity.getContentLength();
		Log.e(TAG, "上传文件总大小 = " + totalSize);
		ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
			@Override
			public void transferred(long transferredBytes) {
				// Multiplying before dividing keeps integer precision, and the long arithmetic
				// avoids overflow. For example, 512 bytes sent of 2048 gives 100*512/2048 = 25.
				publishProgress((int) (100 * transferredBytes / totalSize));
			}
		});
		return uploadFile(url, progressHttpEntity);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (uploadFileListener != null) {
			Log.e(TAG, "上传文件进度 = " + progress[0]);
			uploadFileListener.uploadFileProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e(TAG, "上传文件结果:" + result);
		// Only exact equality with FAIL counts as failure, so a 200 response whose body is that
		// same text is also reported as a failure.
		if (result.equals(FAIL)) {
			if (uploadFileListener != null) {
				uploadFileListener.uploadFileFail();
			}
		} else {
			if (uploadFileListener != null) {
				uploadFileListener.uploadFileSuccess(result);
			}
		}
	}

	/**
	 * Each call builds its own client with a 5000 ms connect timeout, and the finally block shuts
	 * its connection manager down.
	 */
	public static String uploadFile(String url, ProgressOutHttpEntity entity) {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		String result = FAIL;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			Log.e(TAG, "返回状态:" + httpResponse.getStatusLine().getStatusCode());
			// Only status 200 counts as success. Any other status, such as 201, yields FAIL.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), ENCODING);
			} else {
				result = FAIL;
			}
		} catch (Exception e) {
			result = FAIL;
			e.printStackTrace();
		} finally {
			if (httpClient != null && httpClient.getConnectionManager() != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
