/*
 * Fetches the list of all applications from the middleware and hands it to a GetAppInfoListener.
 * onPreExecute reports the start, doInBackground sends one gzip-compressed request over a pooled
 * socket and keeps the decoded reply in jsonData, and onPostExecute parses that reply into a list
 * of string maps before reporting success or failure.
 */
package com.rj.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.communication.config.CommunicationConfig;
import com.rj.socketchannel.SocketConnection;
import com.rj.socketchannel.SocketConnectionManager;
import com.rj.socketchannel.SocketConnectionPool;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetAllAppInfo extends AsyncTask<Void, Void, Void> {

	private final String TAG = GetAllAppInfo.class.getSimpleName();

    /**
     * Callbacks come from onPreExecute and onPostExecute, so a listener set before execute
     * receives them in that order: start, then exactly one of success or fail.
     */
    public interface GetAppInfoListener {

        /**
         * 开始连接
         */
        public void getAppInfoStart();

        /**
         * 连接成功
         * @param appInfoList 应用信息
         */
        public void getAppInfoSuccess(List<HashMap<String, String>> appInfoList);

        /**
         * 连接失败
         */
        public void getAppInfoFail();
    }

    private String head = null;
	private HashMap<String, Object> content = null;
	private String jsonData = null;

    private GetAppInfoListener getAppInfoListener = null;
	

	public GetAllAppInfo() {
		// Unlike the resource list request, this one carries no appcode parameter.
		head = "GET /" + DB.REQUEST_HEAD + "/adapter?open&_method=getAllAppInfo" + " HTTP/1.1";
		content = new HashMap<String, Object>();
		content.put("Host", DB.HTTPSERVER_HOST + ":" + DB.HTTPSERVER_PORT);
		content.put("Accept-Language", "zh-CN, en-US");
		content.put("Accept",
				"application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		content.put("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
		content.put("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;" + CommunicationConfig.RJ_WISP_CLIENT);

	}

	/**
	 * 设置getAppInfoListener
	 * 
	 * @param getAppInfoListener
	 *            getAppInfoListener
	 */
	public void setGetAppInfoListener(GetAppInfoListener getAppInfoListener) {
		this.getAppInfoListener = getAppInfoListener;
	}

	@Override
	protected void onPreExecute() {
		if (getAppInfoListener != null) {
			getAppInfoListener.getAppInfoStart();
		}
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// 拼接http报文
		final String wispdata = CommonTool.mergeString(head, content, null);
		Log.v(TAG, "【应用列表请求头发往中间件】" + wispdata);
		SocketConnection connection = null;
		try {
			SocketConnectionPool connectionPool = SocketConnectionManager.getInstance().getSocketConnectionPool();
			connection = connectionPool.getConnection(DB.SOCKET_TYPE);// 向中间件发送
			final byte[] data = wispdata.getBytes();
			connection.write(CommonTool.gzipEncode(data));
			connection.flush();

			// receive
			HashMap<String, String> acceptHeadHm = connection.getHttpHeadMap();
			String charset = "UTF-8";
			Log.v(TAG, "【中间件返回包头】" + acceptHeadHm);
			if (acceptHeadHm == null || acceptHeadHm.equals("")) {
				throw new IOException();
			}
			// This header holds the uncompressed length passed to gzipDecode.
			final int contentLength = Integer.parseInt(acceptHeadHm.get("WISP-Content-Length")); // String解压的长度
			// The charset is the text after the first '=' of Content-Type; without one, UTF-8 is
			// used.
			String[] arry = acceptHeadHm.get("Content-Type").split("=");
			if (arry.length > 1) {
				charset = arry[1];
			}
			byte[] acceptBody = connection.getHttpBody(); // byte压缩
			Log.v(TAG, "【中间件返回包体】" + acceptBody);
			jsonData = CommonTool.gzipDecode(contentLength, acceptBody, charset);
            Log.e(TAG, "jsonData = "+ jsonData);

        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// head and content are cleared once the request has been sent, so an instance
				// performs a single request.
				head = null;
				content = null;
				if (connection != null) {
					connection.destory();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		getData();
	}

	/**
	 * 解析应用信息列表并通知监听器
	 */
	private void getData() {

		try {
			if (jsonData != null && jsonData != "") {

                // The reply is read as an array of strings, and each element is parsed again into
                // a flat string-to-string map.
                String[] jsonArray = JSON.parseObject(jsonData, new TypeReference<String[]>() {});
                // An empty array leaves appInfoList null, and getAppInfoSuccess is then called
                // with null rather than an empty list.
                List<HashMap<String, String>> appInfoList = null;
                if (jsonArray.length > 0) {
                    appInfoList =  new ArrayList<HashMap<String,String>>();
                    for (int i = 0; i < jsonArray.length; i++) {

                        HashMap<String, String> appInfo= JSON.parseObject(
                                jsonArray[i], new TypeReference<HashMap<String, String>>() {
                        });
                        appInfoList.add(appInfo);
                    }
                }
                if (getAppInfoListener != null) {
                    getAppInfoListener.getAppInfoSuccess(appInfoList);
                }
            } else {
                if (getAppInfoListener != null) {
                    getAppInfoListener.getAppInfoFail();
                }
			}
		} catch (Exception e) {
			// A malformed reply, at either parse level, is reported as getAppInfoFail.
			e.printStackTrace();
            if (getAppInfoListener != null) {
                getAppInfoListener.getAppInfoFail();
            }
		}
	}

}
