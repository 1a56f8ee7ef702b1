/*
 * Static helpers that read and write app state in a caller-supplied SharedPreferences, plus a
 * startup step that loads device and config data and copies the results into the widget library's
 * settings. Each setter commits synchronously, so a getter called next on the same preferences
 * sees the new value. The Context parameters are accepted but not read by any of these methods.
 */
package com.rj.pubtraffic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.rj.communication.config.CommunicationConfig;
import com.rj.configxml.CheckConfigXml;
import com.rj.rjwidget.config.RjwidgetConfig;
import com.rj.util.CommunicationDataTool;
import com.rj.util.DB;

public class DataUtils {

	private static final String TAG = "DataUtils";

	/** 配置本地数据 **/
	public static void setConfigData(Context context, SharedPreferences sp) {
		/** 获取SIM卡等信息 **/
		CommunicationDataTool.getClientInfoInSharedPreferences(sp);
		/** 读取Config.xml文件 **/
		CheckConfigXml.checkConfigXml(context);
		// 构建RJ-WISP-Client
		CommunicationConfig.RJ_WISP_CLIENT = "RJ-WISP-Client (Type:Android; Version:"
				+ DB.APP_VERSION_ID.replaceAll("@@RJ@@", "")
				+ "; IMEI:"
				+ DB.IMEI
				+ "; IMSI:"
				+ DB.IMSI
				+ "; MSISDN:" + DB.MSISDN + ")";
		/** 数据初始化 **/
		CommunicationDataTool.getAppInfoInSharedPreferences(sp);
		// 统一赋值,供rjwidget组件使用
		RjwidgetConfig.preUrl = DB.PRE_URL;
		// These assignments run after both loading calls above, so the widget library gets the DB
		// values as those calls left them.
		RjwidgetConfig.ResourcePath = DB.ResourcePath;
		RjwidgetConfig.RJ_WISP_CLIENT = CommunicationConfig.RJ_WISP_CLIENT;
	}

	/** 获取登录状态 **/
	public static int getLoginState(Context context, SharedPreferences sp) {
		// Returns 2 when no login state is stored, for example on first launch or after
		// clearAllMsg.
		return sp.getInt("isLogin", 2);
	}

	/** 登录状态存储 **/
	public static void setLoginState(Context context, int isLogin,
			SharedPreferences sp) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("isLogin", isLogin);
		Log.e(TAG, "isLogin = " + isLogin);
		// commit() writes synchronously and returns a success flag that is not checked here.
		edit.commit();
	}

	public static String getUserTag(Context context, SharedPreferences sp) {
		// Falls back to "0000" when no tag has been stored.
		return sp.getString("userTag", "0000");
	}

	/** 用户标识存储 **/
	public static void setUserTag(Context context, String userTag,
			SharedPreferences sp) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userTag", userTag);
		Log.e(TAG, "userTag = " + userTag);
		edit.commit();
	}

	/** 获取分享跳转状态 **/
	public static boolean getJumpState(SharedPreferences sp) {
		// Defaults to false when the flag has never been set.
		return sp.getBoolean("isJump", false);
	}

	/** 分享跳转状态存储 **/
	public static void setJumpState(boolean isJump, SharedPreferences sp) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isJump", isJump);
		Log.e(TAG, "isJump = " + isJump);
		edit.commit();
	}

	/** 设置功能键json **/
	public static void setBtnJsonState(Context context, SharedPreferences sp,
			Bundle jsonData) {
		SharedPreferences.Editor editor = sp.edit();
		// A key missing from the bundle puts null, which SharedPreferences treats as removing the
		// key, so getBtnJsonState later reads it back as "".
		editor.putString("topbarjson", jsonData.getString("topbarjson"));
		editor.putString("bottombarjson", jsonData.getString("bottombarjson"));
		editor.putString("siderjson", jsonData.getString("siderjson"));
		editor.commit();
	}

	/** 获取功能键json **/
	public static Bundle getBtnJsonState(Context context, SharedPreferences sp) {
		// All three keys are always present in the returned bundle, each "" when nothing was
		// stored.
		Bundle b = new Bundle();
		b.putString("topbarjson", sp.getString("topbarjson", ""));
		b.putString("bottombarjson", sp.getString("bottombarjson", ""));
		b.putString("siderjson", sp.getString("siderjson", ""));
		return b;
	}

	/** 提示最后一次时间保存 **/
	public static void setPromptTimeToSP(Context context, SharedPreferences sp,
			long lastPromptTime) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("lastPromptTime", lastPromptTime);
		edit.commit();
	}

	/** 获取最后一次提示时间 **/
	public static long getPromptTimeFromSP(Context context, SharedPreferences sp) {
		// Returns 0 when no prompt time has been stored yet.
		return sp.getLong("lastPromptTime", 0);
	}

	/**
	 * 清除SP所有内容
	 */
	public static void clearAllMsg(SharedPreferences sp) {
		SharedPreferences.Editor edit = sp.edit();
		// Removes every key in this preferences file, so the getters fall back to their defaults
		// (login state 2, tag "0000", jump flag false).
		edit.clear();
		edit.commit();
	}

}
