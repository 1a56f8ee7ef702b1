/*
 * At process start it initializes push, reads configuration, the saved login state and the user
 * tag from shared preferences into static fields, sets up SSL, builds the push count store with
 * the application context, and starts the local proxy once. MainActivity reads userTag from here
 * and JPushReceiver reads the user name.
 */
package com.rj.pubtraffic.application;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import cn.jpush.android.api.JPushInterface;

import com.rj.bdmain.DemoApplication;
import com.rj.connect.PortMonitorSocket;
import com.rj.bean.PersonMsg;
import com.rj.pubtraffic.util.DataUtils;
import com.rj.pubtraffic.util.JPushMsgCountUtil;
import com.rj.socketchannel.SSLSocketInit;
import com.rj.util.DB;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 应用入口：初始化推送与地图SDK，读取配置，恢复登录状态
 */
public class MApplication extends DemoApplication {

	/** 列表图片缓存 */
	public static HashMap<String, SoftReference<Drawable>> listImgCache = new HashMap<String, SoftReference<Drawable>>();
	/** 画廊图片缓存 */
	public static HashMap<String, SoftReference<Drawable>> galleryImgCache = new HashMap<String, SoftReference<Drawable>>();
	/** 应用是否在前台 */
	public static boolean isActive;
	/** 登录状态，1为已登录 */
	public static int isLogin;
	/** 最后一次提示更新的时间 */
	public static long lastPromptTime;
	/** 用户角色标识 */
	public static String userTag;
	/** 当前用户信息 */
	public static PersonMsg selfMsg = new PersonMsg();

	/**
	 * Static, so a second onCreate in the same process finds it already set and doesn't bind the
	 * port again.
	 */
	private static PortMonitorSocket proxy;

	/**
	 * Reads from selfMsg, whose name is null until something sets it.
	 */
	public static String getUserName() {
		return selfMsg.getUserName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		SharedPreferences sp = getSharedPreferences(DB.SharedPreferencesName, MODE_PRIVATE);
		DataUtils.setConfigData(this, sp);
		SSLSocketInit.initSSL(this);
		isLogin = DataUtils.getLoginState(this, sp);
		userTag = DataUtils.getUserTag(this, sp);
		// Building the singleton here with the application context lets later callers, such as
		// JPushReceiver.getJPushMsgCount, pass null.
		JPushMsgCountUtil.getInstance(this);
		// 启动本地代理，页面请求经它转到中间件；进程内只启动一个(关闭后立即重新绑定同一端口会失败)
		if (proxy == null) {
			proxy = new PortMonitorSocket(this);
			proxy.portMonitor();
		}
	}
}
