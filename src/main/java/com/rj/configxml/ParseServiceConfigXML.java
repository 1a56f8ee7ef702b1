/*
 * Reads a configuration XML from a stream with a pull parser and copies selected element texts
 * into static fields of DB. readXML walks the parser events and hands each start tag to
 * getDataFromXML, and the two static flags carry state between them; readXML resets both flags at
 * its start. Values are applied only after an action element whose text is exactly "true", and the
 * app entries also only while DB.HAS_APPINFO is true. Parsing stops at the first closing server
 * tag seen after that.
 */
package com.rj.configxml;

import android.content.Context;
import android.util.Xml;

import com.rj.util.DB;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseServiceConfigXML
{
	static boolean isAction = false;
	static boolean isEndParser = false;

	public static void readXML(InputStream inStream, Context context)
	{
		XmlPullParser parser = Xml.newPullParser();
		isAction = false;
		isEndParser = false;
		try
		{
			//设置要读取的XML的输入源和字符编码方式   
			parser.setInput(inStream, "UTF-8");
			//取得事件类型   
			int eventType = parser.getEventType();

			//循环读取文档中每一个节点，直到读到文件结尾或server节点结束   
			while (eventType != XmlPullParser.END_DOCUMENT && !isEndParser)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					getDataFromXML(parser);
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					// Only end tags of elements whose text was not read get here. nextText leaves
					// the parser on that element's own end tag, and the next() below steps past
					// it.
					if ("server".equalsIgnoreCase(endTagName) && isAction)
					{
						isEndParser = true;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = parser.next();
			}
			inStream.close();// 读取完毕，关闭流  
		}
		catch (Exception e)
		{
			// A malformed document or a non-numeric port or socket type lands here. DB fields
			// assigned before the failure keep their new values.
			e.printStackTrace();
		}
	}

	public static void getDataFromXML(XmlPullParser parser)
			throws XmlPullParserException, IOException
	{
		String parserName = parser.getName();
		if ("action".equalsIgnoreCase(parserName))
		{
			// This text match is case-sensitive, unlike the tag names. Once set, isAction stays
			// true until the next readXML.
			if ("true".equals(parser.nextText()))
				isAction = true;
		}
		if (isAction)
		{
			// 客户端配置
			if ("security_host".equalsIgnoreCase(parserName))
				DB.SECURITY_HOST = parser.nextText();
			if ("security_port".equalsIgnoreCase(parserName))
				DB.SECURITY_PORT = Integer.valueOf(parser.nextText());
			if ("request_head".equalsIgnoreCase(parserName))
				DB.REQUEST_HEAD = parser.nextText();
			if ("socket_type".equalsIgnoreCase(parserName))
				DB.SOCKET_TYPE = Integer.valueOf(parser.nextText());
			//用户登录配置
			if ("has_appinfo".equalsIgnoreCase(parserName))
				DB.HAS_APPINFO = Boolean.valueOf(parser.nextText());
			if (DB.HAS_APPINFO)
			{
				//登录配置
				if ("app_name".equalsIgnoreCase(parserName))
					DB.APP_NAME = parser.nextText();
				//登陆配置
				if ("homepage_url".equalsIgnoreCase(parserName))
					DB.HOMEPAGE_URL = parser.nextText();
				if ("app_charset".equalsIgnoreCase(parserName))
					DB.APP_CHARSET = parser.nextText();
				if ("aas_host".equalsIgnoreCase(parserName))
					DB.AAS_HOST = parser.nextText();
				if ("aas_port".equalsIgnoreCase(parserName))
					DB.AAS_PORT = Integer.valueOf(parser.nextText());
				if ("app_code".equalsIgnoreCase(parserName))
					DB.APP_CODE = parser.nextText();
				if ("app_url".equalsIgnoreCase(parserName))
					DB.APP_URL = parser.nextText();
			}
		}
	}
}
