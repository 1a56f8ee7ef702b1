/*
 * Lazily builds one shared connection pool on the first getInstance call, under the class lock,
 * initialises it once, and returns that same pool to every later caller.
 */
package com.rj.socketchannel;

/**
 * 进程内唯一的连接池入口
 */
public class SocketConnectionManager {

	private static SocketConnectionManager instance = null;

	private SocketConnectionPool pool = null;

	private SocketConnectionManager() {
		// 池的大小不被使用，每次取连接都新建
		pool = new GenericSocketConnectionPool(new GenericSocketConnectionFactory(), 5, 1);
		pool.init();
	}

	public static synchronized SocketConnectionManager getInstance() {
		if (instance == null) {
			instance = new SocketConnectionManager();
		}
		return instance;
	}

	public SocketConnectionPool getSocketConnectionPool() {
		return pool;
	}
}
