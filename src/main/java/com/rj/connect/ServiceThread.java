/*
 * Serves one local HTTP connection from the webview: reads the request line, the headers and a
 * POST body, then picks a handler from the request line. Requests marked "AjAxSocketIFC" go to
 * AjaxRequest, "@imgsrc@" requests are answered from an image file, "/config/html/" requests from
 * a stored body file plus a "_head" file, and all others are gzip-forwarded to the middleware over
 * a pooled SocketConnection whose reply is written back. monitorStream must run before any handler
 * because it fills the fields they read. The finally block in run closes the streams, the pooled
 * connection and the client socket on every exit.
 */
package com.rj.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rj.socketchannel.SocketConnection;
import com.rj.socketchannel.SocketConnectionManager;
import com.rj.socketchannel.SocketConnectionPool;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

/**
 *  监听webview请求发送数据给webview
 *
 */
public class ServiceThread implements Runnable {
	private final String TAG = "ServiceThread";
	private Socket socket = null;
	private DataInputStream dis = null;
	private OutputStream os = null;
	private Context context = null;
	
	private String head_line = "";//请求协议首行
	
	private String fromWebviewHead = "";//请求包head
	/**
	 * Body decoded to text with a trailing CRLF; only AjaxRequest uses it.
	 */
	private String fromWebviewBody = "";//请求包body
	/**
	 * Stays empty unless a POST carries a positive Content-Length; request forwards these bytes.
	 */
	private byte[] postBuff = new byte[0];//请求包body原始字节
	
	private SocketConnection connection = null;//接收中间件返回数据的socket
	
	public ServiceThread(Context context,Socket socket){
		this.socket = socket;
		this.context = context;
		//初始化socket
		SocketConnectionPool connectionPool = SocketConnectionManager.getInstance().getSocketConnectionPool();
		try {
			// Taken before run even for requests that never use it; if the pool throws it stays
			// null, request then throws and run logs it.
			this.connection = connectionPool.getConnection(DB.SOCKET_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "与中间件通信的socket--初始化失败");
		}
	}
	
	@Override
	public void run() {
		try {
			//获取请求输入流
			dis = new DataInputStream(socket.getInputStream());
			//读请求协议头
			head_line = dis.readLine();
			Log.e(TAG, "-请求头-head_line = "+head_line);
			// A missing or blank request line aborts before routing; finally still releases
			// everything.
			if(head_line == null || head_line.equals("")){
				Log.e(TAG, "-请求头-head_line为空");
				throw new Exception("请求头head_line为空");
			}
			//逐行读取，以\n为行分隔符如果读取到2个连续的\n表明头结束
			monitorStream();
			if(head_line.indexOf("AjAxSocketIFC") != -1){
				//ajax请求中间件或中间件返回数据
				AjaxRequest ajaxRequest = new AjaxRequest(context,head_line,fromWebviewBody);
				ajaxRequest.dealWithAjax();
			}else if(head_line.indexOf("@imgsrc@") != -1){//获取本地资源
				requestLocalResource();
			}else if(head_line.indexOf("/config/html/") != -1){//本地资源
				// Drops the trailing 9 characters, e.g. "GET /config/html/a.html?@@webViewPageId=3
				// HTTP/1.1" gives "/config/html/a.html?@@webViewPageId=3", and the split below
				// keeps "/config/html/a.html".
				String requestAddr = head_line.substring(head_line.indexOf("/config/html"), head_line.length() - 9);
				String[] splits = requestAddr.split("[?]@@webViewPageId");
				String resourcePathFile = DB.ResourcePath+splits[0];
				String resourcePathHead = DB.ResourcePath+splits[0]+"_head";
				File file = new File(resourcePathFile);
				File headFile = new File(resourcePathHead);
				File baseDir = new File(DB.ResourcePath);
				// Both paths must resolve under DB.ResourcePath and exist; otherwise the
				// middleware answers.
				if(isInside(baseDir, file) && isInside(baseDir, headFile) && file.exists() && headFile.exists()){
					String tempHead;
					byte[] tempBody;
					try{
						tempHead = CommonTool.readLineFile(headFile);//从文件读到的包头内容
						Log.v(TAG, "【从本地文件返回的包头】" + tempHead);
						tempBody = CommonTool.readByteFile(file);//从文件读到的包体内容
						Log.v(TAG, "【从本地文件返回的包体】" + tempBody);
						// An empty head or body counts as a failed read and triggers the
						// middleware fallback.
						if(tempHead == null || tempHead.equals("") || tempBody == null || tempBody.length == 0){
							throw new Exception("本地文件内容为空");
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.e(TAG, "从本地读取文件流失败，改从中间件获取数据");
						request();
						// The fallback has already replied, so the stored reply is skipped.
						return;
					}
					//回写给HTML页面
					reponseToWebView(tempHead.getBytes(),tempBody);
				}else{
					request();
				}
			}else{
				request();
			}
		} catch (Exception e) {
			Log.e(TAG, "ServiceThread 线程异常");
			e.printStackTrace();
		}finally{
			try {
	        	if (dis != null) {
	        		dis.close();
	        		dis = null;
	        	}
	            if (os != null) {
	                os.close();
	                os = null;
	            }
	            if(connection != null){
	            	// The pooled connection is destroyed here, not returned to the pool.
	            	connection.destory();
	            	connection = null;
	            }
	            if(socket != null){
	            	socket.close();
	            	socket = null;
	            }
	            Log.e(TAG, "关闭Socket资源---成功");
	        }catch(Exception e){
	        	Log.e(TAG, "关闭Socket资源---异常");
	            e.printStackTrace();
	        }finally{
	        	System.gc();
	        }
		}
	}
	
	//请求中间件的数据
	private void request() throws Exception{
		//包体按收到的字节转发，文件等二进制内容不经字符串转换
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// Head text and raw body bytes are joined into one buffer and gzip-compressed as a whole.
		content.write(fromWebviewHead.getBytes());
		content.write(postBuff);
		connection.write(CommonTool.gzipEncode(content.toByteArray()));//gzip 压缩后发送
		connection.flush();
		// Head is read before body, in the order they arrive on the connection.
		String tempHead = connection.getHttpHead();//从中间件返回的包头
        Log.v(TAG, "【从中间件返回的包头】" + tempHead);
        if(tempHead == null || tempHead.equals("")){
        	throw new Exception("接收到的包头为空");
        }
        //当包头包含登录成功字段的时候发送登录成功广播
        HashMap<String, String> tempHeadHm = CommonTool.separatedString(tempHead);
        if(tempHeadHm.containsKey("LoginSuccess")){
        	String broadcast = "";
        	// Any value other than "true" or "false" leaves the action empty, so
        	// startSendBroadcast sends nothing.
        	if(tempHeadHm.get("LoginSuccess").equals("true")){
        		broadcast = "com.rj.traffic.LoginSuccess";
        	}else if(tempHeadHm.get("LoginSuccess").equals("false")){
        		broadcast = "com.rj.traffic.LoginFail";
        	}
        	startSendBroadcast(broadcast,null);
        }
        byte[] tempBody = connection.getHttpBody();//从中间件返回的包体
        Log.v(TAG, "【从中间件返回的包体】" + tempBody);
        Log.v(TAG, "【从中间件返回的包体解码后】" + CommonTool.byteToString(tempBody));
        reponseToWebView(tempHead.getBytes(),tempBody);
	}
	
	//将数据回写给webview
	private void reponseToWebView(byte[] head,byte[] body)throws Exception{
		Log.e(TAG, "将数据回写给webview");
		os = socket.getOutputStream();
		// A null head writes only the body.
		if(head != null){
			os.write(head);
		}
		os.write(body);
		os.flush();
	}

	//监听请求数据
	private void monitorStream() throws Exception{
		// Takes the first four characters, so "GET /x" gives "GET" and "POST /x" gives "POST".
		String requestMethod = head_line.substring(0,4).trim();
		StringBuilder headSb = new StringBuilder();
		headSb.append(head_line+"\r\n");
		int contentLength = 0;//请求协议内容长度
		while(true)//循环读客户端发送过来的数据
		{
			String content_line = dis.readLine();
			// readLine strips line ends, so a blank line ends the headers and each kept line gets
			// CRLF added back.
			if (content_line == null || "".equals(content_line)) 
				break;
			//获取请求协议内容长度，跳过 "Content-Length: "
			if(content_line.indexOf("Content-Length") != -1){
				// Skips the 16 characters of "Content-Length: ", so "Content-Length: 42" yields
				// 42.
				contentLength = Integer.parseInt(content_line.substring(content_line.indexOf("Content-Length") + 16));
			}
			headSb.append(content_line+"\r\n");
		}
		headSb.append("\r\n");
		fromWebviewHead = headSb.toString();//包括header
		Log.v(TAG, "【监听到的包头】" + fromWebviewHead);
		if(!"GET".equalsIgnoreCase(requestMethod))//获取body
		{
			// Only POST bodies are read; other methods leave postBuff empty.
			if("POST".equalsIgnoreCase(requestMethod))
			{
				StringBuilder bodySb = new StringBuilder();
				if (contentLength > 0) {
					int j = 0;
					postBuff = new byte[contentLength];
					// Reads from the same stream as readLine, so the body bytes follow the
					// headers; end of stream before contentLength bytes aborts.
					while (j < contentLength) {
						int tempchar = dis.read();
						if (tempchar == -1)
							throw new Exception("请求包体不完整");
						postBuff[j++] = (byte) tempchar;
					}
					// Decoded with the platform default charset.
					bodySb.append(new String(postBuff, 0, j)+"\r\n");
					fromWebviewBody = bodySb.toString();
				}
				Log.v(TAG, "【监听到的包体】" + fromWebviewBody);
			}
		}
	}
	
	//处理本地资源请求
	private void requestLocalResource() throws Exception{
		String[] splits = head_line.split(" ");
		// The second token of the request line, with the marker removed, is used as a file path.
		File file = new File(splits[1].replace("@imgsrc@", ""));
		Log.e(TAG, "file = "+file);
		if(!isInside(new File(DB.ResourcePath), file)){
			throw new Exception("图片不在资源目录内");
		}
		// Header values are fixed except Content-Length, taken from the file size.
		String head = "HTTP/1.1 200 OK";
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("Server", "Apache-Coyote/1.1");
		content.put("Accept-Ranges", "bytes");
		content.put("ETag", "W/\"5123-1334896032000\"");
		content.put("Content-Type", "image/png");
		content.put("Content-Length", file.length());
		content.put("Date", "Fri, 05 Apr 2013 12:06:52 GMT");
		String tempHead = CommonTool.mergeString(head, content, null);
		Log.v(TAG, "【本地图片数据流包头】" + tempHead);
		byte[] tempBody = CommonTool.readByteFile(file);//从文件读到的包体内容
		Log.v(TAG, "【本地图片数据流包体】" + tempBody);
		//回写给HTML页面
		reponseToWebView(tempHead.getBytes(),tempBody);
	}
	
	//判断文件是否位于指定目录内
	private boolean isInside(File baseDir, File target) {
		try {
			String base = baseDir.getCanonicalPath();
			String path = target.getCanonicalPath();
			// Adding the separator stops a sibling such as "/res2" from matching base "/res"; any
			// error in resolving paths counts as outside.
			return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}
	
	//发送广播
	private void startSendBroadcast(String broadcast,Bundle bundle){
		// A null or empty action sends nothing but is still logged.
		if(broadcast != null && !broadcast.equals("")){
			Intent intent =  new Intent(broadcast);
			if(bundle !=  null){
				intent.putExtras(bundle);
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		Log.v(TAG, "【发送广播】" + broadcast);
	}
	
}
