package com.rj.socketchannel;

import javax.net.ssl.SSLContext;

/**
 * Every call builds a new connection; nothing is cached or reused.
 */
public class GenericSocketConnectionFactory implements SocketConnectionFactory {

	@Override
	public SocketConnection createSslConnection(SSLContext sslContext, String host, int port)
			throws Exception {
		SocketConnection sc = new GenericSocketConnection(sslContext, host, port);
		return sc;
	}

	@Override
	public SocketConnection createOrdinaryConnection(String host, int port)
			throws Exception {
		SocketConnection sc = new OrdinarySocketConnection(host, port);
		return sc;
	}

}
