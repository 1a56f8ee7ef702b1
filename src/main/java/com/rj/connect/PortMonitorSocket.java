/*
 * Runs a listener on the loopback address at DB.HTTPSERVER_PORT and hands each accepted connection
 * to a new ServiceThread on its own thread. portMonitor creates and binds the ServerSocket once,
 * then starts a daemon accept loop that repeats while ACCEPT_FLAG is true. closeServerSocket
 * clears that flag and closes the sockets, which stops the loop.
 */
package com.rj.connect;

import android.content.Context;
import android.util.Log;

import com.rj.util.DB;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * HttpServerSocket启动停止控制器
 *
 */
public class PortMonitorSocket {
	private Context context = null;
	private ServerSocket serverSocket = null;
	/**
	 * Holds a just-accepted connection only until it is passed to ServiceThread, then is nulled so
	 * closeSocket never closes a connection the worker owns.
	 */
	private Socket socket = null;
	/**
	 * Set on the caller's thread and read by the accept loop, which leaves at its next check once
	 * this is false.
	 */
	private boolean ACCEPT_FLAG = false;//是否继续接收连接
	private final String TAG = "PortMonitorSocket";
	
	public PortMonitorSocket(Context context){
		this.context = context;
	}
	
	//监听端口 接收数据
	public void portMonitor(){
		try {
			ACCEPT_FLAG = true;
			if (serverSocket == null) {
				// Created and bound only on the first call; later calls reuse it.
				serverSocket = new ServerSocket();
				int size = serverSocket.getReceiveBufferSize();
                if(size < 131072){
                	// Raised to at least 131072 bytes (128 KiB) before bind so accepted sockets
                	// inherit it.
                	serverSocket.setReceiveBufferSize(131072);
                }
                serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), DB.HTTPSERVER_PORT));
				// Accept gives up after this timeout so the loop can recheck ACCEPT_FLAG.
				serverSocket.setSoTimeout(DB.HTTPSERVER_SO_TIMEOUT);
			}			
			Thread serverThread = new Thread(new Runnable(){
				@Override
				public void run() {
					while(ACCEPT_FLAG){
						try {
							socket = serverSocket.accept();
							socket.setSoTimeout(DB.HTTPSERVER_SO_TIMEOUT);
					        socket.setKeepAlive(true);
							new Thread(new ServiceThread(context,socket)).start();
							socket = null;//已交给ServiceThread，由它关闭
						}catch (SocketTimeoutException e){
							// A timeout only means no client arrived; the loop goes on.
							closeSocket();
						}catch (IOException e){
							Log.e(TAG, "serverSocket socket异常");
							e.printStackTrace();
							closeSocket();
						}
					}
				}
			});
			serverThread.setDaemon(true);
			serverThread.start();
		}catch (Exception e){
			Log.e(TAG, "serverSocket 异常");
			e.printStackTrace();
			// Setup failure clears the flag and drops the socket so a later call starts from
			// scratch.
			closeServerSocket();
		}
	}
	
	//关闭
	private void closeSocket(){
		try {
			if(socket != null){
				socket.close();
				socket = null;
			}
		}catch(Exception e){
			Log.e(TAG, "serverSocket socket 关闭异常");
			e.printStackTrace();
		}
	}
	
	public void closeServerSocket(){
		ACCEPT_FLAG = false;
		try{
			closeSocket();
			if(serverSocket != null){
				serverSocket.close();
				serverSocket = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "serverSocket关闭出现异常");
		}
	}
	
}
