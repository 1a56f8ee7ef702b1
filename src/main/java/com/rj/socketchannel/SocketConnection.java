/*
 * Contract for a connection that writes raw request bytes and reads back an HTTP-style response
 * head, as text or as a header map, plus a body. The body is read either whole or for a given
 * length, with data passed to a DownLoadInvoke. A busy flag marks a connection in use.
 */
package com.rj.socketchannel;

import java.util.HashMap;

public interface SocketConnection {
	
	public void write(byte[] data) throws Exception;
	public void flush() throws Exception;
	public String getHttpHead() throws Exception;
	public HashMap<String, String> getHttpHeadMap() throws Exception;
	public byte[] getHttpBody() throws Exception;
	public byte[] getHttpBody(int length, DownLoadInvoke rec) throws Exception;
	
	public boolean isBusy();
	public void setBusy(boolean busy);
	
	public void destory();
	
	public void close();
	
	/**
	 * Callback handed a byte buffer and a length while getHttpBody(length, rec) reads.
	 */
	public static interface DownLoadInvoke{
		public void downLoadInvoke(byte[] returnByte, int realLen) throws Exception;
	}
}
