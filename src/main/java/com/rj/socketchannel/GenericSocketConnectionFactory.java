/*
 * Turns each factory call into a concrete connection. SSL requests build a GenericSocketConnection
 * from the given SSLContext, and plain requests build an OrdinarySocketConnection, both for the
 * given host and port.
 */
package com.rj.socketchannel;

import javax.net.ssl.SSLContext;

public class GenericSocketConnectionFactory implements SocketConnectionFactory {

	@Override
	public SocketConnection createSslConnection(SSLContext sslContext, String host, int port)
			throws Exception {
		return new GenericSocketConnection(sslContext, host, port);
	}

	@Override
	public SocketConnection createOrdinaryConnection(String host, int port)
			throws Exception {
		return new OrdinarySocketConnection(host, port);
	}

}
