/*
 * Plain holder of one list entry's fields, filled through setters and read through getters.
 * Nothing is checked, converted or defaulted, so any field that isn't set stays null.
 */
package com.rj.bean;

/**
 * One entry of a news or message list, as ParserListJson reads it; all values are strings.
 */
public class ListItemMsg {
	/**
	 * The entry's own id and the id of the channel it belongs to, as the list data gives them.
	 */
	private String id;
	private String channelId;
	private String title;
	private String txt;
	// 详情页地址
	private String url;
	// 图片地址
	private String imgUrl;
	private String publisher;
	private String publishTime;
	/**
	 * Counts and times are kept as the given text; a caller that needs numbers or dates must parse
	 * them itself and deal with null or malformed values.
	 */
	private String commentCnt;
	private String commentTime;
	private String viewsCnt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCommentCnt() {
		return commentCnt;
	}

	public void setCommentCnt(String commentCnt) {
		this.commentCnt = commentCnt;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getViewsCnt() {
		return viewsCnt;
	}

	public void setViewsCnt(String viewsCnt) {
		this.viewsCnt = viewsCnt;
	}

}
