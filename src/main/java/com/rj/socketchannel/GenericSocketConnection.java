package com.rj.socketchannel;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 与中间件的TLS连接，报文格式同OrdinarySocketConnection。
 * sslContext为null(SSLSocketInit.initSSL没有执行或失败)时用系统默认的TLS。
 */
public class GenericSocketConnection extends OrdinarySocketConnection {

	public GenericSocketConnection(SSLContext sslContext, String host, int port) throws Exception {
		super(factory(sslContext).createSocket(), host, port);
	}

	private static SocketFactory factory(SSLContext sslContext) {
		return sslContext != null ? sslContext.getSocketFactory() : SSLSocketFactory.getDefault();
	}
}
