/*
 * Builds a new connection on each getConnection call, choosing SSL or plain by socket type and
 * always targeting DB.SECURITY_HOST and DB.SECURITY_PORT. The SSL path reads the context from
 * SSLSocketInit, so initSSL must have run first. init creates the connections vector and destory
 * walks it, so init must come before destory or restart.
 */
package com.rj.socketchannel;

import com.rj.util.DB;

import java.util.Vector;

public class GenericSocketConnectionPool implements SocketConnectionPool {
	/**
	 * Socket type codes for getConnection; any other value falls back to SSL.
	 */
	private static final int SSL_SOCKET = 0;
	private static final int ORD_SOCKET = 1;
	
	private Vector<SocketConnection> connections = null;

	private SocketConnectionFactory connectionFactory;
	
	/**
	 * Only the factory is assigned here; the connections vector stays null until init is called.
	 */
	public GenericSocketConnectionPool(SocketConnectionFactory factory, int MAX_SIZE, int MIN_SIZE){
		this.connectionFactory = factory;
	}
	
	
	public void setConnectionFactory(SocketConnectionFactory factory){
		this.connectionFactory = factory;
	}
	
	public SocketConnectionFactory getConnectionFactory(){
		return this.connectionFactory;
	}
	
	@Override
	public synchronized SocketConnection getConnection(int socketType) throws Exception {
		SocketConnection newConnection = null; 
		switch (socketType) {
		case SSL_SOCKET:
			newConnection = connectionFactory.createSslConnection(SSLSocketInit.getSSLContextInstance(), DB.SECURITY_HOST, DB.SECURITY_PORT);
			break;//SSLSocket
		case ORD_SOCKET:
			newConnection = connectionFactory.createOrdinaryConnection(DB.SECURITY_HOST, DB.SECURITY_PORT);
			break;//不是SSLSocket
		default:
			//默认返回SSLSocket
			newConnection = connectionFactory.createSslConnection(SSLSocketInit.getSSLContextInstance(), DB.SECURITY_HOST, DB.SECURITY_PORT);
			break;
		}
		
		if(newConnection == null){
			throw new Exception("socket创建失败");
		}
		
		newConnection.setBusy(true);
		return newConnection;
	}
	

	@Override
	public void init() {
		connections = new Vector<SocketConnection>();
	}

	@Override
	public void restart() {
		this.destory();
		this.init();
	}

	@Override
	public void destory() {
		for (SocketConnection socketConnection : connections) {
			if(socketConnection != null)
				socketConnection.destory();
		}
		
	}

}
