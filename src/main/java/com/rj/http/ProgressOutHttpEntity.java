/*
 * Wraps another entity and, when it is written, routes its bytes through a counting stream that
 * calls the listener after each write with the running total.
 */
package com.rj.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 包装上传的HttpEntity，写出时把已写出的总字节数报给ProgressListener
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener;

	public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		wrappedEntity.writeTo(new FilterOutputStream(out) {
			// A new count is made for each writeTo call, so writing the entity again starts from
			// 0.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwarding the whole range in one call stops FilterOutputStream from splitting
				// it into single-byte writes; writes of 4096 and then 100 bytes report 4096, then
				// 4196.
				out.write(b, off, len);
				transferred(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred(1);
			}

			private void transferred(int len) {
				transferred += len;
				if (listener != null) {
					listener.transferred(transferred);
				}
			}
		});
	}
}
