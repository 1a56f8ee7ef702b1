/*
 * Pairs a button name with an int image id, read and written through plain accessors; the id
 * starts at 0.
 */
package com.rj.bean;

public class MoreBtnMsg {
	private int imgID;
	private String btnName;
	public String getBtnName() {
		return btnName;
	}
	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}
	public int getImgID() {
		return imgID;
	}
	public void setImgID(int imgID) {
		this.imgID = imgID;
	}
	
}
