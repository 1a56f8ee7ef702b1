/*
 * Hides how SSL and plain SocketConnections are built, so a pool can swap factories; both methods
 * may throw.
 */
package com.rj.socketchannel;

import javax.net.ssl.SSLContext;

public interface SocketConnectionFactory {
	//安全证书SSL
	public SocketConnection createSslConnection(SSLContext sslContext, String SECURITY_HOST, int SECURITY_PORT)
			throws Exception;
	//强制绑定不是用安全证书
	public SocketConnection createOrdinaryConnection(String SECURITY_HOST, int SECURITY_PORT)
			throws Exception;
}
