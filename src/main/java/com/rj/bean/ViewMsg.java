package com.rj.bean;

import java.util.List;

/**
 * One section of a configured page: its type, size, request address and the buttons it shows.
 */
public class ViewMsg {
	// 区块类型，如 personalPic
	private String type;
	// 区块大小
	private String size;
	// 区块的接口地址
	private String url;
	// 区块内的按钮
	private List<BtnMsg> itemsList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Size is kept as text, as the configuration gives it.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Null until set; no empty list is created by default.
	 */
	public List<BtnMsg> getItemsList() {
		return itemsList;
	}

	public void setItemsList(List<BtnMsg> itemsList) {
		this.itemsList = itemsList;
	}

}
