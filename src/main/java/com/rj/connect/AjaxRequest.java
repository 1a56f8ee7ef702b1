/*
 * Turns a request-type string from web content into a local broadcast. The constructor stores the
 * JavaScript payload in a Bundle, and dealWithAjax picks an action string by searching the type
 * for a marker such as "@@toolbar@@". startSendBroadcast then sends an Intent with that action and
 * the bundle through LocalBroadcastManager, so only receivers registered in the same process get
 * it. A type that contains no known marker sends nothing.
 */
package com.rj.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class AjaxRequest
{
	private final String TAG = "AjaxRequest";
	// 上下文对象
	private Context context = null;
	// 请求类型
	private String head_line = "";
	// js数据体
	private String bodyContent = "";
	// 数据放置bundle
	private Bundle bundle = null;
	// 要广播的字符串
	private String broadcast = "";

	/** 
	 * 该类将根据反馈过来的广播类型，去跳转到执行代码 
	 * @param context 上下文对象 
	 * @param head_line 请求类型
	 * @param bodyContent JS数据体
	 */
	public AjaxRequest(Context context, String head_line, String bodyContent)
	{
		this.context = context;
		this.head_line = head_line;
		this.bodyContent = bodyContent;
		this.broadcast = "";
		// 装载数据到bundle
		bundle = new Bundle();
		// Receivers read the payload from the Intent extras under the key "AjaxData".
		bundle.putString("AjaxData", this.bodyContent);
	}

	/**
	 * 处理当前请求
	 */
	public void dealWithAjax()
	{
		// 根据请求类型选择要发送的广播
		// 控制面板
		if (head_line.indexOf("@@toolbar@@") != -1)
		{
			// The markers are tested in this order and the first one found wins, so a type holding
			// both "@@toolbar@@" and "@@sider@@" sends only com.rj.traffic.Toolbar. Matching is a
			// substring search, so any other text in head_line is ignored.
			broadcast = "com.rj.traffic.Toolbar";
		}
		else if (head_line.indexOf("@@footbar@@") != -1)
		{
			broadcast = "com.rj.traffic.Footbar";
		}
		else if (head_line.indexOf("@@openCamera@@") != -1)
		{
			broadcast = "com.rj.traffic.OpenCamera";
		}
		// 打开打印机
		else if (head_line.indexOf("@@openPrinter@@") != -1)
		{
			broadcast = "com.rj.traffic.OpenPrinter";
		}
		// 侧边栏
		else if (head_line.indexOf("@@sider@@") != -1)
		{
			broadcast = "com.rj.traffic.Sider";
		}
		// 上传文件
		else if (head_line.indexOf("@@uploadfile@@") != -1)
		{
			broadcast = "com.rj.traffic.UploadFile";
		}
		// 发送个人登陆信息
		else if (head_line.indexOf("@@sendPersonalInfo@@") != -1)
		{
			broadcast = "com.rj.traffic.StartLogin";
		}
		// 显示ProgressDialog
		else if (head_line.indexOf("@@showProgressDialog@@") != -1)
		{
			broadcast = "com.rj.traffic.ShowProgressDialog";
		}
		// 结束ProgressDialog
		else if (head_line.indexOf("@@dismissProgressDialog@@") != -1)
		{
			broadcast = "com.rj.traffic.DismissProgressDialog";
		}
		// 登陆成功
		else if (head_line.indexOf("@@loginSuccess@@") != -1)
		{
			broadcast = "com.rj.traffic.LoginSuccess";
		}
		// 登陆失败
		else if (head_line.indexOf("@@loginFail@@") != -1)
		{
			broadcast = "com.rj.traffic.LoginFail";
		}
		// 关闭Webview的Widget
		else if (head_line.indexOf("@@closeWebviewWidget@@") != -1)
		{
			broadcast = "com.rj.traffic.closeCurrentPage";
		}
		// 刷新Parent的Webview界面
		else if (head_line.indexOf("@@refreshWebviewWidget@@") != -1)
		{
			broadcast = "com.rj.traffic.RefreshParentPage";
		}
		// 获取BASE_DOMAIN
		else if (head_line.indexOf("@@getBaseDomain@@") != -1)
		{
			broadcast = "com.rj.traffic.GetBaseDomain";
		}
		//打开手机相册
		else if (head_line.indexOf("@@openGallery@@") != -1)
		{
			broadcast = "com.rj.traffic.OpenGallery";
		}
		//打开二维码
		else if (head_line.indexOf("@@openQRcode@@") != -1)
		{
			broadcast = "com.rj.traffic.OpenQRcode";
		}

		startSendBroadcast();
	}

	/**
	 * 启动发送广播
	 */
	private void startSendBroadcast()
	{
		// broadcast is still the empty string from the constructor when no marker matched, and
		// that is how the send is skipped.
		if (broadcast != null && !broadcast.equals(""))
		{
			// 创建事件
			Intent intent = new Intent(broadcast);
			// 装入bundle
			intent.putExtras(bundle);
			// 发送广播
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		// Logged whether or not anything was sent; an empty action after the tag means no marker
		// matched.
		Log.v(TAG, "【发送广播】" + broadcast);
	}
}
