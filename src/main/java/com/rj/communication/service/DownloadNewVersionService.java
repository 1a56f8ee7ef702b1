/*
 * Runs a background download of a new app package and shows its progress in a custom notification.
 * A start intent carries the package address, icon and version name. The first such start builds
 * the notification and starts a DownloadNewVersion, which reports back through the listener
 * methods. Each callback packs its data into a Message and posts it to the handler, which runs on
 * the main thread. The handler records the state and calls updateNotification to redraw the
 * progress bar, or to switch the notification to install, failure or pause. The state field stops
 * a second start from launching another download until onDestroy resets it.
 */
package com.rj.communication.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rj.communication.R;
import com.rj.connect.DownloadNewVersion;
import com.rj.util.DB;

import java.io.File;

public class DownloadNewVersionService extends Service implements
		DownloadNewVersion.DownloadNewVersionListener {
	private String TAG = "DownloadNewVersionService";
	private String appInstallPackage = "";
	private String versionName = "";
	private int icon = 0;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	/**
	 * -1 means no download is running; otherwise it holds the code of the last message the handler
	 * received.
	 */
	private int DOWNLOAD_STATE = -1;
	private final int DOWNLOAD_START = 0;
	private final int DOWNLOAD_ONPROGRESS = 1;
	private final int DOWNLOAD_SUCCESS = 2;
	private final int DOWNLOAD_FAIL = 3;
	private final int DOWNLOAD_CANCEL = 4;
	private long maxSize = 0;// 文件总大小
	private long curSize = 0;// 已经下载文件的大小
	/**
	 * Last percentage drawn. It starts at -1 so that the first update, at 0 percent, is drawn;
	 * updates that don't raise it are skipped.
	 */
	private int curProgress = -1;
	private String path = "";
	private String contentType = "";
	private SharedPreferences sp = null;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "【开启通知栏下载服务】");
		sp = this.getSharedPreferences(DB.SharedPreferencesName, Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopSelf();
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without extras keeps the values left by the previous start.
		if (intent != null && intent.getExtras() != null) {
			appInstallPackage = intent.getExtras().getString("appInstallPackage");
			icon = intent.getExtras().getInt("icon");
			versionName = intent.getExtras().getString("versionName");
		}
		// A start with a missing or empty package address is a stop request. It clears this app's
		// notifications unless progress reached 100, which leaves the finished install prompt in
		// place.
		if (appInstallPackage != null && !appInstallPackage.equals("")) {
			// Repeated starts during a running download are ignored here.
			if (DOWNLOAD_STATE == -1) {
				DOWNLOAD_STATE = DOWNLOAD_START;
				initNotification();
				// For example, version name 2.1.0 gives AttachmentPath/2_1_0.apk.
				path = DB.AttachmentPath + File.separator + versionName.replace(".","_") + ".apk";
				DownloadNewVersion downloadNewVersion = new DownloadNewVersion(
						appInstallPackage, path);
				downloadNewVersion.setDownloadNewVersionListener(this);
				downloadNewVersion.startDownLoad();
			}
		} else {
			if(curProgress != 100){
				NotificationManager notificationManager = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "【关闭通知栏下载服务】");
		// Reset so that a later start can begin a new download.
		DOWNLOAD_STATE = -1;
		appInstallPackage = "";
		curProgress = -1;
		super.onDestroy();
	}

	/**
	 * 下载最新版成功回调
	 */
	@Override
	public void downloadNewVersionSuccess(String path, String contentType,
			String MD5) {
		Log.e(TAG, "下载成功" + "  path = " + path + "  contentType = " + contentType
				+ "  MD5 = " + MD5);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the path and checksum joined by a bar, path|MD5, under one key, so each success
		// overwrites the previous entry.
		editor.putString("MD5", path + "|" + MD5);
		editor.commit();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("contentType", contentType);
		sendMsg(DOWNLOAD_SUCCESS, bundle);
	}

	/**
	 * 下载最新版失败
	 */
	@Override
	public void downloadNewVersionFail() {
		Log.e(TAG, "下载失败");
		sendMsg(DOWNLOAD_FAIL, null);
	}

	/**
	 * 取消下载最新版
	 */
	@Override
	public void cancelDownloadNewVersion() {
		sendMsg(DOWNLOAD_CANCEL, null);
	}

	/**
	 * 开始下载最新版文件文件封装成功
	 */
	@Override
	public void downloadNewVersionStart(long maxSize) {
		Log.e(TAG, "文件大小：" + maxSize);
		Bundle bundle = new Bundle();
		bundle.putLong("maxSize", maxSize);
		sendMsg(DOWNLOAD_START, bundle);
	}

	/**
	 * 更新下载进度
	 */
	@Override
	public void updateDownloadNewVersionSize(long curSize) {
		Bundle bundle = new Bundle();
		bundle.putLong("curSize", curSize);
		sendMsg(DOWNLOAD_ONPROGRESS, bundle);
	}

	
	/**
	 * Only builds the notification; it is first shown when the handler's start message calls
	 * updateNotification. An icon of 0 means none was passed, so the launcher icon is used
	 * instead.
	 */
	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		if(icon == 0){
			icon = R.drawable.ic_launcher;
		}
		notification.icon = icon;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(),R.layout.notification_progressbar);
		notification.contentView.setImageViewResource(R.id.noticication_icon,icon);
		notification.contentView.setTextViewText(R.id.notification_dec, "发现新版本"+ versionName);
	}

	/**
	 * Posts with the icon as the notification id, so every call replaces the same notification
	 * rather than adding a new one.
	 */
	private void updateNotification(int progress) {
		switch (DOWNLOAD_STATE) {
		case DOWNLOAD_START:
		case DOWNLOAD_ONPROGRESS:
			// Progress that hasn't risen returns early without posting. For example, 42 followed
			// by 42 again redraws nothing.
			if(progress > curProgress){
				curProgress = progress;
				notification.contentView.setTextViewText(R.id.notification_state, "已完成:");
				notification.contentView.setTextViewText(R.id.notification_progress,progress + "%");
				notification.contentView.setProgressBar(R.id.notification_pb,100, progress,false);
			}else{
				return;
			}
			break;
		case DOWNLOAD_SUCCESS:

			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(uri, contentType);
			// Tapping the finished notification opens the downloaded file with its reported
			// content type.
			pendingIntent = PendingIntent.getActivity(this, 0, installIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notification.defaults = Notification.DEFAULT_SOUND;
			// Clearing the ongoing flag lets the user dismiss the notification.
			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			notification.contentView.setTextViewText(R.id.notification_state,"点击安装");
			
			Toast.makeText(this, versionName + "版本已经下载完毕，请点击通知栏安装！", 2000).show();
			
			notification.contentView.setTextViewText(R.id.notification_progress,progress + "%");
			notification.contentView.setProgressBar(R.id.notification_pb,100, progress, false);
			break;
		case DOWNLOAD_FAIL:
			notification.defaults = Notification.DEFAULT_SOUND;
			// The failed notification is removed when tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			notification.contentView.setTextViewText(R.id.notification_state,"下载失败:");
			break;
		case DOWNLOAD_CANCEL:
			notification.contentView.setTextViewText(R.id.notification_state, "已暂停:");
			break;
		}
		notificationManager.notify(icon,notification);
	}

	private void sendMsg(int what, Bundle bundle) {
		Message msg = new Message();
		msg.what = what;
		if (bundle != null) {
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The state is set before the switch so that updateNotification draws for this
			// message's state.
			DOWNLOAD_STATE = msg.what;
			switch (msg.what) {
			case DOWNLOAD_START:
				maxSize = msg.getData().getLong("maxSize");
				updateNotification(0);
				break;
			case DOWNLOAD_ONPROGRESS:
				curSize = msg.getData().getLong("curSize");
				// Multiplying before dividing keeps integer precision. For example, 512000 of
				// 2048000 bytes gives 51200000 / 2048000 = 25 percent.
				updateNotification((int) ((curSize * 100) / maxSize));
				break;
			case DOWNLOAD_SUCCESS:
				path = msg.getData().getString("path");
				contentType = msg.getData().getString("contentType");
				updateNotification(100);
				// Stopping here triggers onDestroy, which resets the state for the next download.
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				updateNotification(-1);
				stopSelf();
				break;
			case DOWNLOAD_CANCEL:
				updateNotification(-1);
				stopSelf();
				break;
			}
		}
	};
}
