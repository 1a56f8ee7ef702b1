/*
 * Sends appInstallPackage as the body of a POST to /AjAxSocketIFC/downloadNewVersion and saves the
 * response to storage by running a DownloadFileThread with itself as the listener. Each of the
 * five DownloadFileListener callbacks is forwarded to the matching DownloadNewVersionListener
 * method when one is set. The success path drops the header map. Start, success and fail are
 * raised from inside the download thread's run, not on the thread that called startDownLoad.
 */
package com.rj.connect;

import com.rj.communication.config.CommunicationConfig;

import java.util.HashMap;

public class DownloadNewVersion implements DownloadFileThread.DownloadFileListener
{
	private final String TAG = "DownloadNewVersion";
	// http请求
	private String head = null;
	private HashMap<String, Object> content = null;
	private String body = null;
	// 文件保存路径
	private String storage = null;

	public DownloadNewVersion(String appInstallPackage, String storage)
	{
		this.head = "POST /AjAxSocketIFC/downloadNewVersion";

		this.content = new HashMap<String, Object>();
		// Character count of appInstallPackage, the body set below.
		this.content.put("Content-Length", appInstallPackage.length());
		this.content.put("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;"
						+ CommunicationConfig.RJ_WISP_CLIENT);
		this.body = appInstallPackage;
		// 文件保存路径
		this.storage = storage;
	}

	// 初始化监听器
	private DownloadNewVersionListener downloadNewVersionListener = null;

	// 设置监听器
	public void setDownloadNewVersionListener(
			DownloadNewVersionListener downloadNewVersionListener)
	{
		this.downloadNewVersionListener = downloadNewVersionListener;
	}

	/**
	 * Each call starts a new thread with the same request and storage path. Set the listener
	 * first, because callbacks that arrive with no listener are dropped.
	 */
	public void startDownLoad()
	{
		// 下载文件线程
		DownloadFileThread downLoadFileThread = new DownloadFileThread(head, content, body, storage);
		downLoadFileThread.setDownloadFileListener(this);
		downLoadFileThread.start();
	}

	/**
	 * The header map passed by DownloadFileThread is not forwarded; only the path, content type
	 * and MD5 reach the listener.
	 */
	@Override
	public void fileDownloadSuccess(String storage, String contentType,
			HashMap<String, Object> map, String MD5)
	{
		// 如果成功，执行方法
		if (this.downloadNewVersionListener != null)
			this.downloadNewVersionListener
					.downloadNewVersionSuccess(storage, contentType, MD5);
	}

	@Override
	public void fileDownloadFail()
	{
		// 如果失败，执行方法
		if (this.downloadNewVersionListener != null)
			this.downloadNewVersionListener.downloadNewVersionFail();

	}

	@Override
	public void fileDownloadStart(long maxSize)
	{
		// 下载开始，执行方法
		if (this.downloadNewVersionListener != null)
			this.downloadNewVersionListener
					.downloadNewVersionStart(maxSize);
	}

	@Override
	public void fileUpdateDownloadSize(long size)
	{
		// 更新下载大小
		if (this.downloadNewVersionListener != null)
			this.downloadNewVersionListener
					.updateDownloadNewVersionSize(size);
	}

	/**
	 * Reached only after DownloadFileThread saw its cancel flag, and no fail callback follows it.
	 */
	@Override
	public void cancelfileDownload()
	{
		// 取消下载，执行方法
		if (this.downloadNewVersionListener != null)
			this.downloadNewVersionListener.cancelDownloadNewVersion();
	}

	public interface DownloadNewVersionListener
	{
		// 下载开始的时候执行
		public abstract void downloadNewVersionStart(long tatoalSize);

		// 下载成功的时候执行
		public abstract void downloadNewVersionSuccess(String storage,
				String contentType, String MD5);

		// 下载过程中实时更新的大小处理
		public abstract void updateDownloadNewVersionSize(long curSize);

		// 下载失败的时候执行
		public abstract void downloadNewVersionFail();

		// 取消下载
		public abstract void cancelDownloadNewVersion();
	}
}
