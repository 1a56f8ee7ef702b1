/*
 * Makes the socket from the SSL context's factory, and the parent connects it and does all reading
 * and writing, so TLS and plain connections behave alike.
 */
package com.rj.socketchannel;

import javax.net.ssl.SSLContext;

/**
 * 与中间件的TLS连接，报文格式同OrdinarySocketConnection。sslContext来自SSLSocketInit.initSSL。
 */
public class GenericSocketConnection extends OrdinarySocketConnection {

	public GenericSocketConnection(SSLContext sslContext, String host, int port) throws Exception {
		super(sslContext.getSocketFactory().createSocket(), host, port);
	}
}
