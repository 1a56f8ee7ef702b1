/*
 * Loads the app's startup configuration from two asset files into DB's static fields, then derives
 * the server URLs and storage paths from them. AppConfig.xml is parsed first and its first app
 * entry copied into DB. serviceConfig.xml is then handed to ParseServiceConfigXML. Device
 * identifiers, URLs and folders are set last. The method returns false when the first step throws
 * an IOException or the second step throws any exception.
 */
package com.rj.configxml;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;

public class CheckConfigXml {
	
	/**
	 * 函数名称：     checkConfigXml
	 * 功能描述：     读取配置文件
	 * 参数描述：     返回值为true成功读取,false不成功
	 * 返回值：       true 成功  false 失败
	 */
	public static Boolean checkConfigXml(Context context) {
		List<AppPOJO> APPList;
		try {
			InputStream appXmlIs = context.getAssets().open("AppConfig.xml");
			AndroidSaxAppParser appParser = new AndroidSaxAppParser(appXmlIs);//读取AppConfig.xml配置文件
			/**************************************读取AppConfig.xml******************************************************/
			try {
				APPList = appParser.parse();
			} finally {
				// Closing in finally releases the asset stream even when parsing throws.
				appXmlIs.close();
			}
			// Only the first app entry is used. An empty list throws IndexOutOfBoundsException,
			// which this method does not catch.
			AppPOJO appPOJO = APPList.get(0);
			/********读取xml参数入DB*******/
			DB.HTTPSERVER_HOST = appPOJO.getHTTPSERVER_HOST();
			// Port and timeouts become ints. Non-numeric text throws NumberFormatException, which
			// this method does not catch.
			DB.HTTPSERVER_PORT = Integer.valueOf(appPOJO.getHTTPSERVER_PORT());
			DB.HTTPSERVER_SO_TIMEOUT = Integer.valueOf(appPOJO.getHTTPSERVER_SO_TIMEOUT());
			DB.SECURITY_SO_TIMEOUT = Integer.valueOf(appPOJO.getSECURITY_SO_TIMEOUT());
			DB.CLIENT_KEY_STORE_PASSWORD = appPOJO.getCLIENT_KEY_STORE_PASSWORD();
			DB.CLIENT_TRUST_KEY_STORE_PASSWORD = appPOJO.getCLIENT_TRUST_KEY_STORE_PASSWORD();
			// For example, prefix X and installed version 1.2 give XV1.2.
			DB.APP_VERSION_ID = appPOJO.getAPP_VERSION_ID() + "V" + CommonTool.getVersionName(context);
	 		DB.APP_VERSION_ID_HD = appPOJO.getAPP_VERSION_ID_HD() + "V" + CommonTool.getVersionName(context);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try{
			/****************************************读取serviceConfig.xml************************************************/
			InputStream XMLis = context.getAssets().open("serviceConfig.xml");
			ParseServiceConfigXML.readXML(XMLis,context);//读取serviceConfig.xml
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        DB.IMEI = telephonyManager.getDeviceId();//获取IMEI
        DB.MSISDN = telephonyManager.getLine1Number();//获取手机号
        DB.IMSI = telephonyManager.getSubscriberId();//获取IMSI
        DB.PRE_URL = "http://" + DB.HTTPSERVER_HOST + ":" + DB.HTTPSERVER_PORT + "/" + DB.REQUEST_HEAD + "/";
        DB.PRE_URL_ADAPTER = "http://" + DB.HTTPSERVER_HOST + ":" + DB.HTTPSERVER_PORT + "/" + DB.REQUEST_HEAD + "/adapter?open&url=";
        /*** 获取SD卡路径 ***/
        DB.SDDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        //获取机身存储路径
        DB.DataDirPath = context.getFilesDir().toString();
        //资源文件根路径
        DB.StorageDirPath = DB.SDDirPath;
        // Resource and attachment paths are built only after both XML files are read.
        DB.ResourcePath = DB.StorageDirPath + "/rjcache/WISPResources/" + DB.SECURITY_HOST + "_" + DB.SECURITY_PORT;
        //附件存储路径
		DB.AttachmentPath = DB.ResourcePath + "/attachment";
		File file = new File(DB.AttachmentPath);
		// Creates the whole folder chain when it is absent; the result of mkdirs is not checked.
		if(!file.exists()){
			file.mkdirs();
		}
        return true;
	}
}
