/*
 * Holds process-wide state as public static fields, which other classes read and assign directly
 * without synchronization. CommunicationDataTool persists and restores many of them through
 * SharedPreferences and resets part of them. The strings start as "", the ints as 0, the flag as
 * false, and IMEI, MSISDN and IMSI as null. The two lists are single shared mutable instances, so
 * any caller that adds to them changes what every other caller sees.
 */
package com.rj.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 存储任务期间所需要的一些变量
 * <p>任务本身是一个服务端可以下发的业务逻辑
 */
public class DB {
	/** 当前下载json文件的存储路径 */
	public static String INDEX_JSON = "";
	/* ++++++++++++++AAS相关数据+++++++++++++++*/
	/** 应用名称 */
	public static String APP_NAME = "";
	/** 应用编码格式 */
	public static String APP_CHARSET = "";
	/** 请求接口路径 */
	public static String APP_URL = "";
	/** 应用编码 */
	public static String APP_CODE = "";
	/* ++++++++++++++END+++++++++++++++++++++*/
	/** 请求头 */
	public static String REQUEST_HEAD = "";
	/** 通信请求的Host */
	public static String HTTPSERVER_HOST = "";
	/** 安全请求的Host */
	public static String SECURITY_HOST = "";
	/** 安全请求的Port */
	public static int SECURITY_PORT = 0;
	/** 标示普通（0） or https（ssl）(1) */
	public static int SOCKET_TYPE = 0;
	/** 是否存在与WispAAS服务所需要的APP信息 */
	public static boolean HAS_APPINFO = false;
	/** WISP-AAS地址 */
	public static String AAS_HOST = "";
	/** AAS服务端口 */
	public static int AAS_PORT = 0;

	/** 通信请求的端口 */
	public static int HTTPSERVER_PORT = 0;
	/**
	 * THEME has no doc comment, and it is not among the fields that CommunicationDataTool saves or
	 * restores.
	 */
	public static int THEME = 0;
	/** 通信请求超时 */
	public static int HTTPSERVER_SO_TIMEOUT = 0;
	/** 安全请求超时 */
	public static int SECURITY_SO_TIMEOUT = 0;

	/** 安全请求证书密码 */
	public static String CLIENT_KEY_STORE_PASSWORD = "";
	/** 安全请求导入证书密码 */
	public static String CLIENT_TRUST_KEY_STORE_PASSWORD = "";

	/** 存储可以下发的业务逻辑的urlPath */
	public static String HOMEPAGE_URL = "";

	/** app当前版本版本号 */
	public static String APP_VERSION_ID = "";
	/** 适配800*480版本号 */
	public static String APP_VERSION_ID_HD = "";
	/** 适配800*480的url */
	public static String PRE_URL = "";

	/** 适配费800*480的url */
	public static String PRE_URL_ADAPTER = "";

	/** 当前运行根目录 */
	public static String SDDirPath = "";
	/** 当前运行目录 */
	public static String DataDirPath = "";

	/** 下载或附件下载存储目录 */
	public static String StorageDirPath = "";

	/** 当前应用控件资源存储目录 */
	public static String ResourcePath = "";

	/** 当前应用附件资源存储目录 */
	public static String AttachmentPath = "";

	/** 当前应用共享变量资源目录 */
	public static String SharedPreferencesName = "app";

	/** 当前应用清单列表中内容 */
	public static List<String> dataStringList = new ArrayList<String>();

	/** 当前应用清单列表中内容 */
	public static List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();

	/** 当前应用链接网络名字 */
	public static String NETWORK_NAME = "";
	/** 当前无网络情况的反馈 */
	public static String NULL_NETWORT = "NULL_NETWORT";
	/** 当前应用无法获取connectivity服务 */
	public static String NULL_CONNECTIVITY_SERVICE = "ERROR_CONNECTIVITY_SERVICE";
	/** 当前应用手机imei 标示手机唯一性 */
	public static String IMEI = null;
	/** 当前应用手机msisdn 标示当前卡对应用户 */
	public static String MSISDN = null;
	/** 当前应用手机imsi 标示当前手机对应卡唯一性 */
	public static String IMSI = null;
}
