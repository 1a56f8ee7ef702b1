/*
 * Base for the configuration parsers. It holds the XML element names as constants and keeps the
 * input stream, plus an optional output stream, which subclasses read through getInputStream.
 */
package com.rj.configxml;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseAppParser implements AppParser {
	public final static String HTTPSERVER_HOST = "HTTPSERVER_HOST";
	public final static String HTTPSERVER_PORT = "HTTPSERVER_PORT";
	public final static String HTTPSERVER_SO_TIMEOUT = "HTTPSERVER_SO_TIMEOUT";
	public final static String SECURITY_SO_TIMEOUT = "SECURITY_SO_TIMEOUT";
	public final static String CLIENT_KEY_STORE_PASSWORD = "CLIENT_KEY_STORE_PASSWORD";
	public final static String CLIENT_TRUST_KEY_STORE_PASSWORD = "CLIENT_TRUST_KEY_STORE_PASSWORD";
	public final static String APP_VERSION_ID = "APP_VERSION_ID";
	public final static String APP_VERSION_ID_HD = "APP_VERSION_ID_HD";
	
	private InputStream is; 
	OutputStream os;
	
	protected BaseAppParser(InputStream is) {
		this.is = is;
	}
	
	protected BaseAppParser(InputStream is, OutputStream os) {
		this.is = is;
		this.os = os;
	}
	
	/**
	 * Returns the stored stream without opening, resetting or checking it, so the caller that
	 * created the stream must close it.
	 */
	protected InputStream getInputStream(){
		try {
			return is;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
