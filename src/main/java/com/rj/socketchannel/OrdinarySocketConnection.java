/*
 * Wraps one socket. write and flush send the request through a buffered stream, getHttpHead reads
 * the head once and caches it, and getHttpBody reads the body that follows it, calling
 * getHttpHeadMap first so the head is always consumed before the body. busy is a plain flag that
 * callers set and clear, and destory also clears it.
 */
package com.rj.socketchannel;

import com.rj.util.CommonTool;
import com.rj.util.DB;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * 与中间件的普通TCP连接，一次请求一个连接。
 * 发送：write写入整段gzip压缩的请求报文，flush发出；gzip数据自带结尾，服务端读到结尾即得整个请求。
 * 接收：HTTP样式的包头(以空行结束)，再接Content-Length字节的包体(没有Content-Length时读到连接关闭)。
 */
public class OrdinarySocketConnection implements SocketConnection {

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private boolean busy = false;
	// 已读到的包头
	private String head = null;

	public OrdinarySocketConnection(String host, int port) throws Exception {
		this(new Socket(), host, port);
	}

	protected OrdinarySocketConnection(Socket socket, String host, int port) throws IOException {
		this.socket = socket;
		// SECURITY_SO_TIMEOUT为0时不限时
		socket.connect(new InetSocketAddress(host, port), DB.SECURITY_SO_TIMEOUT);
		// The same value also limits each blocking read, so a server that stays silent makes read
		// throw a timeout exception.
		socket.setSoTimeout(DB.SECURITY_SO_TIMEOUT);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	@Override
	public void write(byte[] data) throws Exception {
		// Nothing leaves the buffer until flush is called or the buffer fills.
		out.write(data);
	}

	@Override
	public void flush() throws Exception {
		out.flush();
	}

	/** 包头全文，含结尾空行；连接关闭且没有收到包头时返回null */
	@Override
	public String getHttpHead() throws Exception {
		if (head == null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int c;
			int last4 = 0;
			// 读到"\r\n\r\n"为止
			while (last4 != 0x0D0A0D0A && (c = in.read()) != -1) {
				bos.write(c);
				last4 = (last4 << 8) | c;
			}
			// An empty head means the stream ended before any byte arrived; nothing is cached, so
			// a later call tries to read again.
			if (bos.size() == 0) {
				return null;
			}
			// Cached, so the map and body calls reuse it instead of reading the stream again.
			head = bos.toString("UTF-8");
		}
		return head;
	}

	@Override
	public HashMap<String, String> getHttpHeadMap() throws Exception {
		String text = getHttpHead();
		return text == null ? null : CommonTool.separatedString(text);
	}

	@Override
	public byte[] getHttpBody() throws Exception {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		getHttpBody(4096, new DownLoadInvoke() {
			@Override
			public void downLoadInvoke(byte[] returnByte, int realLen) {
				bos.write(returnByte, 0, realLen);
			}
		});
		return bos.toByteArray();
	}

	/** 按length大小分块把包体交给rec，返回null */
	@Override
	public byte[] getHttpBody(int length, DownLoadInvoke rec) throws Exception {
		HashMap<String, String> headMap = getHttpHeadMap();
		if (headMap == null) {
			throw new IOException("没有收到包头");
		}
		String len = headMap.get("Content-Length");
		// Without a Content-Length the loop runs until the end of the stream.
		long left = len == null ? Long.MAX_VALUE : Long.parseLong(len);
		byte[] buf = new byte[length];
		while (left > 0) {
			// Never asks for more than remains, so bytes after the body stay unread; with a
			// Content-Length of 10000 and 4096-byte chunks it reads 4096, 4096, then 1808.
			int n = in.read(buf, 0, (int) Math.min(length, left));
			if (n == -1) {
				if (len != null) {
					throw new IOException("包体不完整，还差" + left + "字节");
				}
				break;
			}
			left -= n;
			// buf is reused for the next chunk, so rec must copy the first n bytes before it
			// returns.
			rec.downLoadInvoke(buf, n);
		}
		return null;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public void destory() {
		close();
		busy = false;
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
