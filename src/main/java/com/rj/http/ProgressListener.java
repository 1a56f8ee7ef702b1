/*
 * Callback that FileUploadAsyncTask turns into upload percentages.
 */
package com.rj.http;

public interface ProgressListener {
	void transferred(long num);
}
