/*
 * Plain holder for one place row: title, address text, Baidu map coordinates and the check mark
 * text.
 */
package com.rj.mapbean;

import com.baidu.mapapi.model.LatLng;

/**
 * One place in the location lists; checkBox is "√" for the chosen place, "" otherwise.
 */
public class LocationBean {
	private String title;
	// 地址
	private String content;
	private LatLng latLng;
	/**
	 * Holds the mark text itself rather than a flag; a value that is never set stays null.
	 */
	private String checkBox;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(String checkBox) {
		this.checkBox = checkBox;
	}

}
