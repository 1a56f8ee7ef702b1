/*
 * Runs a full-screen WebView shell that starts the local services and then loads the configured
 * start page once resources are ready. onCreate sets up a grey RelativeLayout, checks the local
 * config, initialises SSL and a local port monitor, then starts a version check and an app-info
 * fetch at the same time. The app-info callback fills DB's static fields and only then starts the
 * resource download. That download's success callback builds the WebView from DB.APP_URL, so this
 * order must hold. onDestroy closes the port monitor.
 */
package com.rj.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rj.configxml.CheckConfigXml;
import com.rj.connect.CheckNewVersion;
import com.rj.connect.DownloadNewVersion;
import com.rj.connect.DownloadResources;
import com.rj.connect.GetAllAppInfo;
import com.rj.connect.PortMonitorSocket;
import com.rj.connect.UploadFileThread;
import com.rj.socketchannel.SSLSocketInit;
import com.rj.util.DB;
import com.rj.util.FormFile;
import com.rj.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationMainActivity extends Activity implements DownloadResources.DownloadResourceListener,
		CheckNewVersion.CheckNewVersionListener, GetAllAppInfo.GetAppInfoListener {
	
	private final String TAG = "MainActivity";
	
	/**
	 * Stays null until init runs, which happens only after app info has arrived.
	 */
	private DownloadResources ajaxGetResources = null;

	/**
	 * Kept as a field so onDestroy can close its server socket.
	 */
	private PortMonitorSocket portMonitorSocket = null;
	
	/**
	 * Root view: the main WebView and any popup WebViews are added here, and each later child is
	 * drawn over the earlier ones.
	 */
	private RelativeLayout mainLL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLL = new RelativeLayout(this);
		mainLL.setBackgroundColor(Color.rgb(128, 128, 128));
		this.setContentView(mainLL);
		// 本地配置文件初始化
		CheckConfigXml.checkConfigXml(this);
		SSLSocketInit.initSSL(this);
		// 本地代理，版本检测，获取应用信息(成功后init下载资源)
		portMonitorSocket = new PortMonitorSocket(this);
		portMonitorSocket.portMonitor();
		// The version check and the app-info fetch do not wait for each other, so the update
		// dialog may appear while the page is loading.
		CheckNewVersion checkNewVersion = new CheckNewVersion();
		checkNewVersion.setCheckNewVersionListener(this);
		checkNewVersion.execute();
		GetAllAppInfo getAllAppInfo = new GetAllAppInfo();
		getAllAppInfo.setGetAppInfoListener(this);
		getAllAppInfo.execute();
	}
	
	/**
	 * Called only from getAppInfoSuccess, after DB.APP_URL and the other fields are set, because
	 * downloadSuccess reads them.
	 */
	private void init() {
		ajaxGetResources = new DownloadResources();
		ajaxGetResources.setDownloadResourceListener(this);
		ajaxGetResources.execute();
	}
	
	/**
	 * 上传文件&&参数
	 */
	public void uploadFile() {
		// 文件
		String fileStr = null;
		File file1 = null;
		File file2 = null;
		File file3 = null;
		fileStr = DB.StorageDirPath + "/" + "rjcache" + "/" + "photo" +"/" + "test.jpg";
		file1 = new File(fileStr);

		fileStr = DB.StorageDirPath + "/" + "rjcache" + "/" + "photo" +"/" + "test1.jpg";
		file2 = new File(fileStr);

		fileStr = DB.StorageDirPath + "/" + "rjcache" + "/" + "photo" +"/" + "test2.jpg";
		file3 = new File(fileStr);
		
		// SAAS上传URL
		String uploadUrl = "adapter?open&url=http://upload.example:9093/wisp_platform/platform/imageUpload.action";
		// 上传文件的参数
		Map<String, String> params = new HashMap<String, String>();
		// Each fileNameN parameter holds only the last path segment, for example test1.jpg, while
		// all three form parts share the field name image.
		params.put("fileName1", file1.getName());
		params.put("fileName2", file2.getName());
		params.put("fileName3", file3.getName());
		// 上传文件表单对象
		FormFile formfile1 = new FormFile(file1, "image", "application/octet-stream");
		FormFile formfile2 = new FormFile(file2, "image", "application/octet-stream");
		FormFile formfile3 = new FormFile(file3, "image", "application/octet-stream");

		List<FormFile> formList = new ArrayList<FormFile>();
		formList.add(formfile1);
		formList.add(formfile2);
		formList.add(formfile3);
		// 上传文件
		new UploadFileThread(uploadUrl,params,formList,new UploadFileThread.UploadFileListener() {
			
			@Override
			public void uploadFileSuccess(String resultData) {
			}
			
			@Override
			public void uploadFileFail() {
			}
		}).execute();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, TAG + " onDestroy");
		// Guards the case where onCreate never got as far as creating the monitor.
		if (portMonitorSocket != null) {
			portMonitorSocket.closeServerSocket();
		}
	}
	
	/**
	 * 下载失败
	 */
	public void downloadFail() {
	}
	
	/**
	 * 下载服务端连接失败
	 */
	public void downloadConnectFail() {
	}
	
	/**
	 * 下载开始
	 */
	public void downloadStart(int pageSum) {
	}
	
	/**
	 * 下载进度
	 */
	public void downloadUpdate() {
	}
	
	/**
	 * 下载成功
	 */
	public void downloadSuccess(int failNum) {
		// 加载页面
		WebView wv = new WebView(this);
		// Pages that open a new window get a fresh WebView rather than having the request refused.
		wv.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public boolean onCreateWindow(WebView view, boolean isDialog,
			         boolean isUserGesture, Message resultMsg) {
				 Log.e(TAG, "onCreateWindow");
			     WebView newWebView = new WebView(view.getContext());
			     newWebView.setWebChromeClient(new WebChromeClient() {
				});
			     newWebView.setWebViewClient(new WebViewClient() {
			     });
			     // The transport in resultMsg.obj hands the new WebView back to the engine,
			     // sendToTarget delivers it, and returning true reports that the window was
			     // created.
			     WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			     transport.setWebView(newWebView);
			     resultMsg.sendToTarget();
			     mainLL.addView(newWebView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			     return true;
			 }
		});

		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an outside browser.
		wv.setWebViewClient(new WebViewClient() {
		});

		mainLL.addView(wv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// 读取配置文件中URL，加载首页
			if (DB.APP_URL.indexOf("http://") != -1) {
				wv.loadUrl(DB.PRE_URL_ADAPTER + DB.APP_URL);
			} else {
				wv.loadUrl(DB.PRE_URL + DB.APP_URL);
			}
	}

	/**
	 * 新版本检测开始
	 */
	@Override
	public void checkNewVersionStart() {
	}
	
	/**
	 * 新版本检测连接服务端失败
	 */
	@Override
	public void checkNewVersionFail() {
	}

	/**
	 * 新版本检测回调方法
	 */
	@Override
	public void checkNewVersionSuccess(String resultData) {
		// The exact string THE_NEW_VERSION means there is no update; any other value is treated as
		// a delimited record.
		if (!"THE_NEW_VERSION".equals(resultData)) {
			String[] strApkVersionArr = resultData.split("@@RJ@@");
			int arrLength = strApkVersionArr.length;
			// Records with fewer than seven fields show nothing. Fields 0, 2, 3 and 5 are used as
			// the name, version name, description and install package.
			if (arrLength >= 7) {
				String appName = strApkVersionArr[0];
				String appVersionName = strApkVersionArr[2];
				String appVersionDesc = strApkVersionArr[3];
				final String appInstallPackage = strApkVersionArr[5];
				StringBuffer sb = new StringBuffer();
				sb.append("\n" + appName + "\n");
				sb.append("\n版本名称：" + appVersionName);
				sb.append("\n版本描述：" + appVersionDesc);
				sb.append("\n\n");
				sb.append("确定下载更新吗?");
				// 用户确定后下载新版本apk
				final String strPath = DB.AttachmentPath + "/" + appVersionName.replace(".", "_") + ".apk";
				new CustomDialog(this).setCancelBtnVisible(View.VISIBLE).setDialogStyle(CustomDialog.STYLE_NORMAL)
						.setIcon(android.R.drawable.ic_menu_info_details).setTitle("检测到新版本")
						.setMessage(sb.toString()).setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {
							@Override
							public void onDoneBtnClick() {
								// The download starts only after the user confirms, and Cancel
								// does nothing.
								DownloadNewVersion downloadNewVersion = new DownloadNewVersion(appInstallPackage, strPath);
								downloadNewVersion.startDownLoad();
							}

							@Override
							public void onCancelBtnClick() {
							}
						}).show();
			}
		}
	}
	
	/**
	 * 获取所有应用系统信息开始
	 */
	@Override
	public void getAppInfoStart() {
	}
	
	/**
	 * 获取所有应用系统信息失败
	 */
	@Override
	public void getAppInfoFail() {
	}
	
	/**
	 * 获取所有应用系统信息成功
	 */
	@Override
	public void getAppInfoSuccess(List<HashMap<String, String>> appInfoList) {
		// Only the first entry is used, and an empty list throws IndexOutOfBoundsException before
		// init is reached.
		HashMap<String, String> hashMap = appInfoList.get(0);
		DB.INDEX_JSON = hashMap.get("indexJson");
		DB.AAS_HOST = hashMap.get("address");
		DB.APP_NAME = hashMap.get("name");
		// A missing or non-numeric port throws NumberFormatException, which leaves the fields
		// after it unset and skips init.
		DB.AAS_PORT = Integer.parseInt(hashMap.get("port"));
		DB.APP_CODE = hashMap.get("AppCode");
		DB.APP_URL = hashMap.get("loginpage");
		DB.HOMEPAGE_URL = hashMap.get("homepage");
		DB.APP_CHARSET = hashMap.get("charset");
		// 页面初始化
		init();
	}
}
