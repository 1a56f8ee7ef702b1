/*
 * Base activity that shares session upkeep and update prompts across screens. onStart registers a
 * local receiver for progress-dialog and login broadcasts, plus a system receiver for screen on
 * and off; onStop removes both. When the app leaves the foreground or the screen turns off, the
 * activity marks the application inactive and stores the time. The next onResume compares that
 * time with a three-day limit and, if it was exceeded, logs the user out through a dialog. The
 * class also answers version-check callbacks and offers to download an update through a background
 * service.
 */
package com.rj.pubtraffic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mobstat.StatService;
import com.rj.communication.service.DownloadNewVersionService;
import com.rj.connect.CheckNewVersion;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.util.DataUtils;
import com.rj.util.DB;
import com.rj.widget.CustomDialog;
import com.rj.widget.LodingProgressDialog;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends Activity implements CheckNewVersion.CheckNewVersionListener {

	private final String TAG = "BaseActivity";

	private Context context = null;

	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int.
	 */
	private final int TIMEOUT = 3 * 24 * 60 * 60 * 1000; // 3天超时时间

	private BReceiver receiver = null;

	/**
	 * Counts repeated "no update" answers to choose which toast to show; reset in onStop.
	 */
	private int clickState = 0;

	protected SharedPreferences sp = null;
	protected SharedPreferences turnBackTime = null; // 保存当前程序转向后台或熄灭屏幕时时间毫秒值
	protected LodingProgressDialog loading = null;
	protected LocalBroadcastManager lbmanager = null;

	protected ScreenOffReceiver soreceiver = null; // 熄屏广播接收者

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.e(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);

		lbmanager = LocalBroadcastManager.getInstance(context);

		// 关闭调试模式
		StatService.setDebugOn(false);
		// Mode 0 opens the preferences in private mode.
		sp = getSharedPreferences(DB.SharedPreferencesName, 0);
		turnBackTime = getSharedPreferences("backtime", 0);

		loading = new LodingProgressDialog(context, R.style.dialog);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rj.traffic.ShowProgressDialog");
		filter.addAction("com.rj.traffic.DismissProgressDialog");
		filter.addAction("com.rj.traffic.LoginSuccess");
		filter.addAction("com.rj.traffic.LoginFail");
		receiver = new BReceiver();
		lbmanager.registerReceiver(receiver, filter);

		IntentFilter sofilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		sofilter.addAction(Intent.ACTION_SCREEN_ON);
		soreceiver = new ScreenOffReceiver();
		registerReceiver(soreceiver, sofilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();

		// Runs only after onStop or the screen-off receiver has marked the app inactive.
		if (!MApplication.isActive) {
			Log.e(TAG, "【恢复到前台】");
			MApplication.isActive = true;
			long now = System.currentTimeMillis();
			// With no stored time the default is now, so the difference is 0 and no timeout fires.
			long before = turnBackTime.getLong("backtime", now);
			// Math.abs also counts a clock set back by more than three days; the dialog appears
			// only while isLogin is 1.
			if (Math.abs(now - before) > TIMEOUT && MApplication.isLogin == 1) {
				showTimeoutDialog();
			}
			// The stored time is cleared after each check, so each time is compared only once.
			SharedPreferences.Editor editor = turnBackTime.edit();
			editor.clear();
			editor.commit();
		}
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Resets the toast escalation each time the activity stops.
		clickState = 0;
		if (receiver != null) {
			lbmanager.unregisterReceiver(receiver);
		}
		// Only leaving the app stores a time; moving to another activity of this app does not.
		if (isApplicationBroughtToBackground(this)) {
			Log.e(TAG, "【退到后台】");
			MApplication.isActive = false;
			SharedPreferences.Editor editor = turnBackTime.edit();
			editor.putLong("backtime", System.currentTimeMillis());
			editor.commit();
		}
		if (soreceiver != null) {
			unregisterReceiver(soreceiver);
		}

		super.onStop();
	}

	private void showTimeoutDialog() {
		Log.e(TAG, "【超时了超时了】");
		// 超时了
		MApplication.isLogin = 0;
		DataUtils.setLoginState(context, 0, sp);
		// 取消所有通知
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// The dialog shows only the done button, and dismissing it by any route opens
		// MainActivity.
		final CustomDialog dlg = new CustomDialog(BaseActivity.this).setCancelBtnVisible(View.GONE)
				.setDialogStyle(1).setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle("注意").setMessage("长时间未使用，请重新登录!");
		dlg.setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {

			@Override
			public void onDoneBtnClick() {
				dlg.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 回到MainActivity
				startActivity(new Intent(BaseActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		dlg.show();
	}

	/**
	 * 判断当前应用是否已退到后台（最靠前的任务不属于本应用）
	 */
	private boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Only the top task is read; an empty list counts as still in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	protected CustomDialog showNewVersionDialog(String resultData) throws Exception {
		String[] strArr = null;
		try {
			strArr = resultData.split("@@RJ@@");
			final String appVersionName = strArr[2];
			String appVersionDesc = strArr[3];
			final String appInstallPackage = strArr[5];
			StringBuffer message = new StringBuffer();
			message.append(DB.APP_NAME);
			message.append("\n版本名称：" + appVersionName);
			message.append("\n版本描述：" + appVersionDesc);
			message.append("\n\n确定要下载更新吗?");
			CustomDialog dlg = new CustomDialog(BaseActivity.this).setCancelBtnVisible(View.VISIBLE)
					.setDialogStyle(CustomDialog.STYLE_NORMAL).setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle("检测到新版本").setMessage(message.toString());
			dlg.setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {
				@Override
				public void onDoneBtnClick() {
					startDownloadNewVersion(appInstallPackage, appVersionName);
				}

				@Override
				public void onCancelBtnClick() {
					// 取消下载则记录提示时间
					MApplication.lastPromptTime = System.currentTimeMillis();
					DataUtils.setPromptTimeToSP(context, sp, MApplication.lastPromptTime);
				}
			});
			dlg.show();
			return dlg;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("更新出错，错误码：" + strArr.length);
		}
	}

	@Override
	public void checkNewVersionStart() {
		Log.e(TAG, "checkNewVersionStart");
	}

	@Override
	public void checkNewVersionFail() {
		Log.e(TAG, "checkNewVersionFail");
		Toast.makeText(context, "检测新版本失败，请检查网络是否通畅！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void checkNewVersionSuccess(String resultData) {
		Log.e(TAG, "checkNewVersionSuccess");
		// This exact string means no update is available; any other result is parsed as update
		// details.
		if ("THE_NEW_VERSION".equals(resultData)) {
			// The first two answers advance clickState; from the third answer on, the same toast
			// repeats.
			switch (clickState) {
				case 0:
					Toast.makeText(context, "您当前已经是最新版本，没有更新版本！", Toast.LENGTH_SHORT).show();
					clickState++;
					break;
				case 1:
					Toast.makeText(context, "哎呀，别点了，真的没有包，再等等吧！", Toast.LENGTH_SHORT).show();
					clickState++;
					break;
				case 2:
					Toast.makeText(context, "求求你别点了，有更新会通知你啦！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		} else {
			try {
				showNewVersionDialog(resultData);
			} catch (Exception e) {
				// Prefixing with an empty string turns a null message into text.
				Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 开始下载新版本
	 * 
	 * @param versionName
	 */
	protected void startDownloadNewVersion(String appInstallPackage, String versionName) {
		Log.e(TAG, "开始下载更新");
		Toast.makeText(context, "如需查看下载进度，请看通知栏", Toast.LENGTH_SHORT).show();
		// 后台开启下载服务
		Intent intent = new Intent(BaseActivity.this, DownloadNewVersionService.class);
		intent.putExtra("appInstallPackage", appInstallPackage);
		intent.putExtra("icon", R.drawable.app_icon);
		intent.putExtra("versionName", versionName);
		startService(intent);
	}

	private class BReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.rj.traffic.ShowProgressDialog".equals(action)) {
				// If the extras or the JSON can't be read, the title stays empty and the dialog
				// still shows.
				String title = "";
				try {
					String json = intent.getExtras().getString("AjaxData");
					HashMap<String, String> hm = JSON
							.parseObject(json, new TypeReference<HashMap<String, String>>() {
							});
					title = hm.get("content");

				} catch (Exception e) {
					e.printStackTrace();
				}
				loading.setTitle(title);
				loading.show();
			} else if ("com.rj.traffic.DismissProgressDialog".equals(action)) {
				loading.dismiss();
			} else if ("com.rj.traffic.LoginSuccess".equals(action)) {
				// Login broadcasts update both the in-memory flag and the stored state.
				MApplication.isLogin = 1;
				DataUtils.setLoginState(context, 1, sp);
			} else if ("com.rj.traffic.LoginFail".equals(action)) {
				MApplication.isLogin = 0;
				DataUtils.setLoginState(context, 0, sp);
			}
		}

	}

	/**
	 * 熄灭屏幕广播接收者
	 */
	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Screen-off is handled like going to the background: it sets the inactive flag and
			// stores the time for onResume to check.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Log.v(TAG, "关屏");
				MApplication.isActive = false;
				SharedPreferences.Editor editor = turnBackTime.edit();
				editor.putLong("backtime", System.currentTimeMillis());
				editor.commit();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Log.v(TAG, "亮屏");
			}
		}
	}

}
