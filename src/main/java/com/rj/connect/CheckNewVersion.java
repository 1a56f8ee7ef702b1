/*
 * Asks the middleware, over a pooled socket connection, for the Android version update reply,
 * sending DB.APP_VERSION_ID as the body. The constructor builds the request parts, and
 * doInBackground sends them gzip-compressed and stores the reply body as text in resultData.
 * onPostExecute then calls getData, which passes that field to the listener's success callback, or
 * calls its fail callback. The listener must be set before execute for checkNewVersionStart to
 * fire in onPreExecute.
 */
package com.rj.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.rj.communication.config.CommunicationConfig;
import com.rj.socketchannel.SocketConnection;
import com.rj.socketchannel.SocketConnectionManager;
import com.rj.socketchannel.SocketConnectionPool;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.IOException;
import java.util.HashMap;

public class CheckNewVersion extends AsyncTask<Void, Void, Void>
{
	private final String TAG = "CheckNewVersion";
	// http请求
	private String head = null;
	private HashMap<String, Object> content = null;
	private String body = null;
	// 结果数据
	private String resultData = null;

	public CheckNewVersion()
	{
		this.head = "SOCKET /AjAxSocketIFC/versionUpdate/android";

		this.content = new HashMap<String, Object>();
		// Counts the characters of the version id, which is the body set below.
		this.content.put("Content-Length", DB.APP_VERSION_ID.length());
		this.content
				.put("user-agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;"
								+ CommunicationConfig.RJ_WISP_CLIENT);
		// body内容
		this.body = DB.APP_VERSION_ID;
	}

	// 初始化监听器
	private CheckNewVersionListener checkNewVersionListener = null;

	// 设置监听器
	public void setCheckNewVersionListener(CheckNewVersionListener checkNewVersionListener)
	{
		this.checkNewVersionListener = checkNewVersionListener;
	}

	@Override
	protected void onPreExecute()
	{
		// 版本更新开始后的方法
		if (this.checkNewVersionListener != null)
			this.checkNewVersionListener.checkNewVersionStart();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// 拼拢请求
		String request = CommonTool.mergeString(head, content, body);
		Log.v(TAG, "【版本更新请求头发往中间件】" + request);
		SocketConnection conn = null;
		try
		{
			SocketConnectionPool pool = SocketConnectionManager.getInstance().getSocketConnectionPool();
			// 获得连接
			conn = pool.getConnection(DB.SOCKET_TYPE);
			// 压缩数据并写进输出流
			conn.write(CommonTool.gzipEncode(request.getBytes()));
			// 刷新输出流
			conn.flush();
			// 获得返回包头
			HashMap<String, String> resultContent = conn.getHttpHeadMap();
			Log.v(TAG, "【中间件返回包头】" + resultContent);
			// A null header map is turned into an IOException so the catch below runs and
			// resultData stays null, which getData reports as failure.
			if (resultContent != null && !resultContent.equals(""))
			{
				// 获取包体数据
				byte[] byteData = conn.getHttpBody();
				Log.v(TAG, "【中间件返回包体】" + byteData);
				resultData = CommonTool.byteToString(byteData);
				Log.e(TAG, "resultData = " + resultData);
			}
			else
			// 返回包头出问题
			{
				throw new IOException();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs on success and failure alike, and the connection is destroyed here rather
				// than left open.
				this.head = null;
				this.content = null;
				// 销毁连接
				if (conn != null)
					conn.destory();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The Void result is not used; the outcome reaches onPostExecute through resultData.
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		getData();// 数据解析
	}

	/**
	 * 解析结果
	 */
	private void getData()
	{
		// An empty reply body counts as failure, the same as a network error.
		if (resultData != null && !"".equals(resultData))
		{
			// 如果成功，执行checkNewVersionSuccess方法
			if (this.checkNewVersionListener != null)
				this.checkNewVersionListener.checkNewVersionSuccess(resultData);
		}
		else
		{
			// 如果失败，执行checkNewVersionFail方法
			if (this.checkNewVersionListener != null)
				this.checkNewVersionListener.checkNewVersionFail();
		}
	}

	public interface CheckNewVersionListener
	{
		public abstract void checkNewVersionStart();

		public abstract void checkNewVersionSuccess(String resultData);

		public abstract void checkNewVersionFail();
	}
}
