/*
 * Bundles a file with a parameter name and a content type. A null argument keeps the default, ""
 * or application/octet-stream.
 */
package com.rj.util;

import java.io.File;

public class FormFile {
	private File file = null;
	private String parameterName = "";
	private String contentType = "application/octet-stream";

	public FormFile(File file, String parameterName, String contentType) {
		if (parameterName != null)
			this.parameterName = parameterName;
		this.file = file;
		if (contentType != null)
			this.contentType = contentType;

	}

	public FormFile(String filePath, String parameterName, String contentType) {
		if (parameterName != null)
			this.parameterName = parameterName;
		// The path is wrapped without checking that the file exists.
		file = new File(filePath);
		if (contentType != null)
			this.contentType = contentType;

	}

	public File getFile() {
		// The file's existence is checked on every call, so this can return null for a file that
		// was present at construction.
		if(!file.exists()){
			return null;
		}
		return this.file;
	}

	/**
	 * The name comes from the path alone, with no existence check.
	 */
	public String getFilname() {

		return this.file.getName();
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
