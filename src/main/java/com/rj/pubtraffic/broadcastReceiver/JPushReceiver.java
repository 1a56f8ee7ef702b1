/*
 * Handles two JPush broadcasts. A custom message raises the current user's unread count for that
 * message's type in JPushMsgCountUtil, and an opened notification starts the app with the push
 * extras copied along. getJPushMsgCount reads those counts back through a combined user and type
 * key, and any other action is only logged.
 */
package com.rj.pubtraffic.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.pubtraffic.GuideActivity;
import com.rj.pubtraffic.MainActivity;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.util.JPushMsgCountUtil;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送广播接收器：自定义消息按用户和类型累计未读数，点击通知时打开应用
 */
public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushReceiver";
	/** 应用启动时的action，GuideActivity据此把推送的参数转交给MainActivity */
	private static final String ACTION_JPUSH = "com.rj.pubtraffic.jpush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.v(TAG, "【收到推送】" + intent.getAction());
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 附加字段中的user_type为消息类型，当前用户该类型的未读数加一
			String type = getUserType(bundle);
			if (!TextUtils.isEmpty(type)) {
				String user = MApplication.getUserName();
				JPushMsgCountUtil util = JPushMsgCountUtil.getInstance(context.getApplicationContext());
				// Reads the count, adds one and writes it back. Counts are keyed by user name and
				// type, so each user keeps separate counts.
				util.putCount(user, type, util.getCount(user, type) + 1);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 引导页已启动（应用在运行）时直接打开主界面，否则从引导页启动
			String started = context.getSharedPreferences("jpushargs", Context.MODE_PRIVATE)
					.getString("isguidestarted", "no");
			// Any value other than "yes", including the default "no" when nothing is stored,
			// starts from GuideActivity.
			Intent i = new Intent(context, "yes".equals(started) ? MainActivity.class : GuideActivity.class);
			i.setAction(ACTION_JPUSH);
			if (bundle != null) {
				i.putExtras(bundle);
			}
			// Needed because the activity is started from a receiver's context rather than from an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private static String getUserType(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		try {
			HashMap<String, String> extras = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA),
					new TypeReference<HashMap<String, String>>() {
					});
			// Returns null when the extras are missing or have no user_type, and a parse error
			// also returns null, so the count is left alone.
			return extras == null ? null : extras.get("user_type");
		} catch (Exception e) {
			Log.e(TAG, "【附加字段解析失败】");
			return null;
		}
	}

	/**
	 * 取得未读推送消息数；JPushMsgCountUtil单例已由MApplication启动时用应用Context建好
	 * @param key 用户名 + "_" + 消息类型
	 * @return 未读数，没有记录时为0
	 */
	public static int getJPushMsgCount(String key) {
		// 消息类型是数字，用户名中可能有"_"，所以按最后一个"_"拆分
		int split = key.lastIndexOf("_");
		// For "li_ming_3" split is 7, which gives user "li_ming" and type "3".
		return JPushMsgCountUtil.getInstance(null).getCount(key.substring(0, split), key.substring(split + 1));
	}
}
