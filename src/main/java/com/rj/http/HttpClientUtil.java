/*
 * Static HTTP helpers: a GET that returns the response body as a UTF-8 string, and a wrapper that
 * starts a FileUploadAsyncTask with no extra form fields.
 */
package com.rj.http;

import android.util.Log;

import com.rj.communication.config.CommunicationConfig;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求Util
 */
public class HttpClientUtil {
	private static final String TAG = "HTTP";

	/**
	 * HTTP请求
	 */
	public static String httpGetList(String url) {
		Log.v(TAG, "【HTTP请求地址】" + url);
		// This stays empty on a protocol or I/O error, so callers cannot tell a failure from an
		// empty body.
		String result = "";
		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;"
				+ CommunicationConfig.RJ_WISP_CLIENT;
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		try {
			HttpResponse response = httpClient.execute(getMethod);
			// The body is read whatever the status code, so error pages come back as results.
			result = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.v(TAG, "【HTTP请求响应内容】" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 文件上传
	 */
	public static void fileUpload(String url, List<String> uploadFilePaths,
			FileUploadAsyncTask.AUploadFileListener uploadFileListener) {
		// The null params mean the upload carries only file parts.
		new FileUploadAsyncTask(url, uploadFileListener, null).execute(uploadFilePaths);
	}

}
