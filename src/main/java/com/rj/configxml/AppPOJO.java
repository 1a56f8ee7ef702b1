/*
 * Carries, as strings, the settings read from one app element of the configuration XML: server
 * address, port, timeouts, key store passwords and version ids. Numeric values stay as text here,
 * and CheckConfigXml converts them with Integer.valueOf. PDF_OUTLINE_SHOW has accessors, but
 * AndroidSaxAppParser never sets it, so it stays null after parsing.
 */
package com.rj.configxml;

public class AppPOJO {
	private String HTTPSERVER_HOST; //服务端的服务器IP
	private String HTTPSERVER_PORT; //服务端的服务器端口号
	private String HTTPSERVER_SO_TIMEOUT; //http通讯过程中的超时时间
	private String SECURITY_SO_TIMEOUT; //加密通讯过程中的超时时间
	private String CLIENT_KEY_STORE_PASSWORD; //客户端证书密码
	private String CLIENT_TRUST_KEY_STORE_PASSWORD; //信任证书密码
	/**
	 * CheckConfigXml joins this prefix to the installed version name with a V between them.
	 */
	private String APP_VERSION_ID; //手机客户版本号
	private String APP_VERSION_ID_HD; //平板客户端版本号
	private String PDF_OUTLINE_SHOW; //是否显示pdf的大纲目录
	
	public String getAPP_VERSION_ID() {
		return APP_VERSION_ID;
	}
	public void setAPP_VERSION_ID(String aPP_VERSION_ID) {
		APP_VERSION_ID = aPP_VERSION_ID;
	}
	public String getAPP_VERSION_ID_HD() {
		return APP_VERSION_ID_HD;
	}
	public void setAPP_VERSION_ID_HD(String aPP_VERSION_ID_HD) {
		APP_VERSION_ID_HD = aPP_VERSION_ID_HD;
	}
	public String getPDF_OUTLINE_SHOW() {
		return PDF_OUTLINE_SHOW;
	}
	public void setPDF_OUTLINE_SHOW(String pDF_OUTLINE_SHOW) {
		PDF_OUTLINE_SHOW = pDF_OUTLINE_SHOW;
	}
	public String getHTTPSERVER_HOST() {
		return HTTPSERVER_HOST;
	}
	public void setHTTPSERVER_HOST(String httpserver_host) {
		HTTPSERVER_HOST = httpserver_host;
	}
	public String getHTTPSERVER_SO_TIMEOUT() {
		return HTTPSERVER_SO_TIMEOUT;
	}
	public void setHTTPSERVER_SO_TIMEOUT(String httpserver_so_timeout) {
		HTTPSERVER_SO_TIMEOUT = httpserver_so_timeout;
	}
	public String getSECURITY_SO_TIMEOUT() {
		return SECURITY_SO_TIMEOUT;
	}
	public void setSECURITY_SO_TIMEOUT(String security_so_timeout) {
		SECURITY_SO_TIMEOUT = security_so_timeout;
	}
	public String getCLIENT_KEY_STORE_PASSWORD() {
		return CLIENT_KEY_STORE_PASSWORD;
	}
	public void setCLIENT_KEY_STORE_PASSWORD(String client_key_store_password) {
		CLIENT_KEY_STORE_PASSWORD = client_key_store_password;
	}
	public String getCLIENT_TRUST_KEY_STORE_PASSWORD() {
		return CLIENT_TRUST_KEY_STORE_PASSWORD;
	}
	public void setCLIENT_TRUST_KEY_STORE_PASSWORD(
			String client_trust_key_store_password) {
		CLIENT_TRUST_KEY_STORE_PASSWORD = client_trust_key_store_password;
	}
	public String getHTTPSERVER_PORT() {
		return HTTPSERVER_PORT;
	}
	public void setHTTPSERVER_PORT(String httpserver_port) {
		HTTPSERVER_PORT = httpserver_port;
	}
	
}
