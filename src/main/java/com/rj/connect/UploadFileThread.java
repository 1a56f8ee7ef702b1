/*
 * Builds a multipart POST from the text parameters and files in doInBackground, sends it with a
 * new DefaultHttpClient, and passes the reply text or a failure to the listener in onPostExecute
 * on the main thread. Only status 200 counts as success; any other status or any exception yields
 * null, which becomes uploadFileFail.
 */
package com.rj.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.rj.communication.config.CommunicationConfig;
import com.rj.util.DB;
import com.rj.util.FormFile;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 以multipart表单上传参数和文件。相对地址(如"adapter?open&url=...")经本地代理DB.PRE_URL发往中间件。
 */
public class UploadFileThread extends AsyncTask<Void, Void, String> {

	private final String TAG = "UploadFileThread";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String url = null;
	private Map<String, String> params = null;
	private List<FormFile> files = null;
	private UploadFileListener uploadFileListener = null;

	public UploadFileThread(String url, Map<String, String> params, List<FormFile> files,
			UploadFileListener uploadFileListener) {
		// Addresses starting with "http" are kept as they are; anything else is appended to
		// DB.PRE_URL, so "adapter?open&url=x" is sent to DB.PRE_URL + "adapter?open&url=x".
		this.url = url.startsWith("http") ? url : DB.PRE_URL + url;
		this.params = params;
		this.files = files;
		this.uploadFileListener = uploadFileListener;
	}

	/** 成功返回服务端应答，失败返回null */
	@Override
	protected String doInBackground(Void... v) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF8);
		// Text parts declare UTF-8 so that non-ASCII values keep their characters.
		ContentType text = ContentType.create("text/plain", UTF8);
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				builder.addTextBody(p.getKey(), p.getValue(), text);
			}
		}
		if (files != null) {
			for (FormFile formFile : files) {
				// 不存在的文件不上传
				File file = formFile.getFile();
				// A FormFile whose getFile() returns null adds no part, and the remaining parts
				// are still sent.
				if (file != null) {
					builder.addBinaryBody(formFile.getParameterName(), file,
							ContentType.create(formFile.getContentType()), formFile.getFilname());
				}
			}
		}
		HttpClient httpClient = new DefaultHttpClient();
		// Only the connect wait is limited here, to 5000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;" + CommunicationConfig.RJ_WISP_CLIENT);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			HttpResponse response = httpClient.execute(post);
			Log.v(TAG, "【上传返回状态】" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exception alike, releasing the connections of the
			// client made for this one upload.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Without a listener the result is dropped.
		if (uploadFileListener == null) {
			return;
		}
		if (result != null) {
			uploadFileListener.uploadFileSuccess(result);
		} else {
			uploadFileListener.uploadFileFail();
		}
	}

	public interface UploadFileListener {
		void uploadFileSuccess(String resultData);

		void uploadFileFail();
	}
}
