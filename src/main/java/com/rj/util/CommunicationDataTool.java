/*
 * Copies groups of static fields from DB and CommunicationConfig to SharedPreferences and back.
 * The four save methods (app config, service config, app info, client info) each pair with a get
 * method that uses the same keys. Every value is stored as a string: ints go through +"" and are
 * parsed back, and the boolean goes through its text form. Reading before a save gives "" for
 * strings and 0 or false otherwise. cleanServiceConfig only resets the in-memory fields, so a
 * later get call restores the stored values.
 */
package com.rj.util;

import android.content.SharedPreferences;

import com.rj.communication.config.CommunicationConfig;

/**
 * @describe 基于sharedPreferences保存和恢复DB中的变量
 */
public class CommunicationDataTool {

	private static final String TAG = "CommunicationDataTool";
	/**
	 * 存储初始化应用的相关变量
	 * @param sp 共享变量存储
	 */
	public static void saveAppConfigInSharedPreferences(SharedPreferences sp){
		// commit writes synchronously, and its boolean result is not checked.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("HTTPSERVER_HOST", DB.HTTPSERVER_HOST);
		// Ints are stored as decimal text (8080 becomes "8080"), which the get methods parse back.
		edit.putString("HTTPSERVER_PORT", DB.HTTPSERVER_PORT+"");
		edit.putString("HTTPSERVER_SO_TIMEOUT", DB.HTTPSERVER_SO_TIMEOUT+"");
		edit.putString("SECURITY_SO_TIMEOUT", DB.SECURITY_SO_TIMEOUT+"");
		edit.putString("CLIENT_KEY_STORE_PASSWORD", DB.CLIENT_KEY_STORE_PASSWORD);
		edit.putString("CLIENT_TRUST_KEY_STORE_PASSWORD", DB.CLIENT_TRUST_KEY_STORE_PASSWORD);
		edit.putString("APP_VERSION_ID", DB.APP_VERSION_ID);
		edit.putString("APP_VERSION_ID_HD",DB.APP_VERSION_ID_HD);
		edit.commit();
	}
	
	/**
	 * 存储初始化服务的相关变量
	 * @param sp 共享变量存储
	 */
	public static void saveServiceConfigInSharedPreferences(SharedPreferences sp){
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("SECURITY_HOST", DB.SECURITY_HOST);
		edit.putString("SECURITY_PORT", DB.SECURITY_PORT+"");
		edit.putString("REQUEST_HEAD", DB.REQUEST_HEAD);
		edit.putString("SOCKET_TYPE", DB.SOCKET_TYPE+"");
		// The boolean is stored as "true" or "false" and read back with Boolean.valueOf.
		edit.putString("HAS_APPINFO", DB.HAS_APPINFO+"");
		edit.commit();
	}	
	/**
	 * 保存DB中的应用相关信息变量
	 * @param sp
	 */
	public static void saveAppInfoInSharedPreferences(SharedPreferences sp){
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("INDEX_JSON", DB.INDEX_JSON);
		edit.putString("APP_NAME", DB.APP_NAME);
		edit.putString("HOMEPAGE_URL", DB.HOMEPAGE_URL);
		edit.putString("APP_CHARSET", DB.APP_CHARSET);
		edit.putString("AAS_HOST", DB.AAS_HOST);
		edit.putString("AAS_PORT", DB.AAS_PORT+"");
		edit.putString("APP_CODE", DB.APP_CODE);
		edit.putString("APP_URL", DB.APP_URL);
		edit.commit();
	}
	/**
	 * 保存Client相关的应用信息
	 * @param sp
	 */
	public static void saveClientInfoInSharedPreferences(SharedPreferences sp){
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("APP_VERSION_INFO",CommunicationConfig.APP_VERSION_INFO);
		edit.putString("RJ_WISP_CLIENT",CommunicationConfig.RJ_WISP_CLIENT);
		edit.commit();
	}
	
	/**
	 * 从共享变量中读取应用配置到DB中
	 * @param sp 共享变量存储
	 */
	public static void getAppConfigInSharedPreferences(SharedPreferences sp){
		DB.HTTPSERVER_HOST = sp.getString("HTTPSERVER_HOST", "");
		// A missing or empty value becomes 0. Otherwise Integer.parseInt runs on a second read of
		// the same key and throws NumberFormatException for non-numeric text, which is not caught
		// here.
		DB.HTTPSERVER_PORT = sp.getString("HTTPSERVER_PORT", "").equals("")? 0 :Integer.parseInt(sp.getString("HTTPSERVER_PORT","")); 
		DB.HTTPSERVER_SO_TIMEOUT = sp.getString("HTTPSERVER_SO_TIMEOUT", "").equals("")? 0 :Integer.parseInt(sp.getString("HTTPSERVER_SO_TIMEOUT",""));
		DB.SECURITY_SO_TIMEOUT = sp.getString("SECURITY_SO_TIMEOUT", "").equals("")? 0 :Integer.parseInt(sp.getString("SECURITY_SO_TIMEOUT","")); 
		DB.CLIENT_KEY_STORE_PASSWORD = sp.getString("CLIENT_KEY_STORE_PASSWORD",""); 
		DB.CLIENT_TRUST_KEY_STORE_PASSWORD = sp.getString("CLIENT_TRUST_KEY_STORE_PASSWORD",""); 
		DB.APP_VERSION_ID = sp.getString("APP_VERSION_ID","");
		DB.APP_VERSION_ID_HD =sp.getString("APP_VERSION_ID_HD","");
	}
	
	/**
	 * 从共享变量中读取服务配置到DB中
	 * @param sp
	 */
	public static void getServiceConfigInSharedPreferences(SharedPreferences sp){
		DB.SECURITY_HOST = sp.getString("SECURITY_HOST", "");
		DB.SECURITY_PORT = sp.getString("SECURITY_PORT", "").equals("")? 0 :Integer.parseInt(sp.getString("SECURITY_PORT","")); 
		DB.REQUEST_HEAD = sp.getString("REQUEST_HEAD", "");
		DB.SOCKET_TYPE = sp.getString("SOCKET_TYPE", "").equals("")? 0 :Integer.parseInt(sp.getString("SOCKET_TYPE","")); 
		// Boolean.valueOf gives true only for "true" in any letter case. Any other text gives
		// false.
		DB.HAS_APPINFO = sp.getString("HAS_APPINFO", "").equals("")? false :Boolean.valueOf(sp.getString("HAS_APPINFO","")).booleanValue(); 
	}
	
	/**
	 * 读取与应用相关的变量，恢复到DB中
	 * @param sp 共享变量存储
	 */
	public static void getAppInfoInSharedPreferences(SharedPreferences sp){
		DB.INDEX_JSON = sp.getString("INDEX_JSON", "");
		DB.APP_NAME = sp.getString("APP_NAME", "");
		DB.HOMEPAGE_URL = sp.getString("HOMEPAGE_URL", "");
		DB.APP_CHARSET = sp.getString("APP_CHARSET", "");
		DB.AAS_HOST = sp.getString("AAS_HOST", "");
		DB.AAS_PORT = sp.getString("AAS_PORT", "").equals("")? 0 :Integer.parseInt(sp.getString("AAS_PORT","")); 
		DB.APP_CODE = sp.getString("APP_CODE",""); 
		DB.APP_URL = sp.getString("APP_URL", "");
	}

	/**
	 * 读取Client相关的应用信息
	 * @param sp
	 */
	public static void getClientInfoInSharedPreferences(SharedPreferences sp){
		CommunicationConfig.APP_VERSION_INFO = sp.getString("APP_VERSION_INFO", "");
		CommunicationConfig.RJ_WISP_CLIENT = sp.getString("RJ_WISP_CLIENT", "");
	}	
	
	/**
	 * 清空服务与应用相关变量
	 */
	public static void cleanServiceConfig(){
		// The HTTPSERVER_* fields, the timeouts, the key store passwords and the version ids are
		// not reset here.
		DB.SECURITY_HOST = "";
		DB.SECURITY_PORT = 0;
		DB.REQUEST_HEAD = "";
		DB.SOCKET_TYPE = 0;
		DB.HAS_APPINFO = false;
		/*以下为应用相关*/
		DB.INDEX_JSON = "";
		DB.AAS_HOST = "";
		DB.APP_NAME = "";
		DB.AAS_PORT = 0;
		DB.APP_CODE = ""; 
		DB.APP_URL = "";
		DB.HOMEPAGE_URL = "";
		DB.APP_CHARSET = "";	
		// The client info fields saved by saveClientInfoInSharedPreferences are cleared as well.
		CommunicationConfig.APP_VERSION_INFO = "";
		CommunicationConfig.RJ_WISP_CLIENT ="";
	}
	
}
