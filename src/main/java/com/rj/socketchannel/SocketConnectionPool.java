/*
 * Pool lifecycle: init before use, getConnection for each request by socket type, restart to
 * destory then re-init, and destory to release connections.
 */
package com.rj.socketchannel;

public interface SocketConnectionPool {
	
	public SocketConnection getConnection(int socketType) throws Exception;
	
	public void init();
	
	public void restart();
	
	public void destory();
	
	public SocketConnectionFactory getConnectionFactory();

}
