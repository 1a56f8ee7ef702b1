/*
 * Creates connection pools, either with defaults or with caller-given maximum and minimum sizes.
 */
package com.rj.socketchannel;

public interface SocketConnectionPoolFactory {
	
	public SocketConnectionPool createConnectionPool();
	
	public SocketConnectionPool createConnectionPool(int MAX_SIZE, int MIN_SIZE);

}
