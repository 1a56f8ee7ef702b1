/*
 * Downloads one response body over a pooled socket connection into a file on a background thread,
 * and reports progress through DownloadFileListener. run builds the request, through
 * CommonTool.mergeString when a header map is given and otherwise as the head line plus CRLF, and
 * sends it gzip-compressed. It then reads the response header and streams the body in chunks to
 * storagePath while feeding an MD5 digest. On success the listener gets the path, the content
 * type, the original header map and the hex MD5. Any exception reports failure, except after
 * setCancelDownload(true), which reports cancelfileDownload instead.
 */
package com.rj.connect;

import android.util.Log;

import com.rj.socketchannel.SocketConnection;
import com.rj.socketchannel.SocketConnectionManager;
import com.rj.socketchannel.SocketConnectionPool;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class DownloadFileThread extends Thread
{
	private final String TAG = "DownloadFile";
	// http请求
	private String head = null;
	private HashMap<String, Object> content = null;
	private String body = null;
	// 文件保存路径
	private String storagePath = null;
	// 当前下载量
	private long curSize = 0;
	// 是否取消下载
	private boolean isCancelDownload = false;
	// 文件MD5
	private String MD5 = "";

	public DownloadFileThread(String head, HashMap<String, Object> content, String body, String storagePath)
	{
		this.head = head;
		this.content = content;
		this.body = body;
		this.storagePath = storagePath;
	}

	// 初始化监听器
	private DownloadFileListener downloadFileListener = null;

	// 设置监听器
	public void setDownloadFileListener(DownloadFileListener downloadFileListener)
	{
		this.downloadFileListener = downloadFileListener;
	}

	// 设置是否取消下载
	public void setCancelDownload(boolean isCancelDownload)
	{
		this.isCancelDownload = isCancelDownload;
	}

	// 文件下载
	@Override
	public void run()
	{
		String request = null;
		// 拼拢请求
		if (content != null)
			request = CommonTool.mergeString(head, content, body);
		else
			request = head + "\r\n";
		Log.v(TAG, "【文件下载请求头发往中间件】" + request);
		SocketConnection conn = null;// 链接
		FileOutputStream out = null;// 输出文件流
		String filepath = this.storagePath;
		// Sibling file for the raw response header, for example storagePath "/x/page.html" gives
		// "/x/page.html_head". It is written only for requests whose head contains /config/html/.
		String cachefile = filepath + "_head";
		try
		{
			SocketConnectionPool pool = SocketConnectionManager.getInstance().getSocketConnectionPool();
			// 获得连接
			conn = pool.getConnection(DB.SOCKET_TYPE);
			// 将要发送的数据写进输出流
			conn.write(CommonTool.gzipEncode(request.getBytes()));
			// 刷新输出流
			conn.flush();

			// 获得返回包头
			String resultHeadString = conn.getHttpHead();
			Log.v(TAG, "【中间件返回包头】" + resultHeadString);
			// 如果是缓存文件，保存返回包头
			if (head.indexOf("/config/html/") != -1)
			{
				out = new FileOutputStream(new File(cachefile));
				out.write(resultHeadString.getBytes());// 写进输出流
				out.flush();
				// Closed here because out is reassigned to the download file below.
				out.close();
			}

			HashMap<String, String> resultHead = CommonTool.separatedString(resultHeadString);
			// 总共的文件大小
			int contentLength = 0;
			// 文件类型
			String contentType = null;
			if (resultHead.containsKey("Content-Length"))
			// 总共的文件大小
			{
				// A non-numeric length throws and ends in the fail callback. With no
				// Content-Length header, fileDownloadStart is never called.
				contentLength = Integer.parseInt(resultHead.get("Content-Length"));
				// 执行方法，并且带上文件最大值
				if (this.downloadFileListener != null)
					this.downloadFileListener.fileDownloadStart(contentLength);
			}
			if (resultHead.containsKey("Content-Type"))
				// 文件类型
				contentType = resultHead.get("Content-Type");

			// 打开要保存的文件
			out = new FileOutputStream(new File(filepath));
			final BufferedOutputStream bufFos = new BufferedOutputStream(out);
			// 数据接收缓冲区
			final byte[] bt = new byte[1024];// buf数据大小
			final MessageDigest digest = MessageDigest.getInstance("MD5");

			// The body arrives through this callback in chunks, with bt.length given as the buffer
			// size. Each chunk is written, added to the digest and added to curSize before the
			// progress callback, so the reported value is the number of bytes written so far.
			conn.getHttpBody(bt.length, new SocketConnection.DownLoadInvoke()
			{
				@Override
				public void downLoadInvoke(byte[] btData, int length) throws Exception
				{
					try
					{
						// Checked once per chunk, so a cancel takes effect at the first chunk that
						// arrives after the flag is set.
						if (!isCancelDownload)
						{
							bufFos.write(btData, 0, length);

							digest.update(btData, 0, length);
							bufFos.flush();
							curSize += length;// 当前已下载文件大小

							if (downloadFileListener != null)
								downloadFileListener.fileUpdateDownloadSize(curSize);
						}
						else
						{
							Log.e(TAG, "取消下载");
							bufFos.close();// 关闭缓冲区
							// 执行方法
							if (downloadFileListener != null)
								downloadFileListener.cancelfileDownload();
							// 停止接收剩余数据，不再报告成功或失败
							throw new Exception("取消下载");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Rethrown, whether a write failed or the download was cancelled, so that
						// getHttpBody stops and the catch in run handles it.
						throw e;
					}
				}
			});

			// 计算文件MD5
			byte[] b = digest.digest();
			// The signum of 1 keeps the digest positive; %032x keeps the leading zeros of the
			// 32-character hex string.
			BigInteger bi = new BigInteger(1, b);
			this.MD5 = String.format("%032x", bi);
			// 关闭缓冲区
			bufFos.close();
			// 关闭输出流
			out.flush();
			out.close();
			// Cleared so the finally block does not close the stream again. After an earlier
			// failure out is still set, and it is closed there.
			out = null;
			// 如果成功，执行fileDownloadSuccess方法，带上保存路径
			if (this.downloadFileListener != null)
				this.downloadFileListener.fileDownloadSuccess(storagePath, contentType, content, this.MD5);
		}
		catch (Exception e)
		{
			// 如果失败，执行fileDownloadFail方法（取消时已报告取消）
			if (this.downloadFileListener != null && !isCancelDownload)
				this.downloadFileListener.fileDownloadFail();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
				// 销毁连接
				if (conn != null)
					conn.destory();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件下载过程的回调
	 *
	 */
	public interface DownloadFileListener
	{
		// 下载开始的时候执行
		public abstract void fileDownloadStart(long tatoalSize);

		// 下载成功的时候执行
		public abstract void fileDownloadSuccess(String storage, String contentType, HashMap<String, Object> map,
				String MD5);

		// 下载过程中实时更新的大小处理
		public abstract void fileUpdateDownloadSize(long curSize);

		// 下载失败的时候执行
		public abstract void fileDownloadFail();

		// 取消下载
		public abstract void cancelfileDownload();
	}
}
