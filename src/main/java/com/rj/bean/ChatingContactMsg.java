/*
 * Holds one chat contact entry: the contact's PersonMsg, the last message's time and content, and
 * an unread count.
 */
package com.rj.bean;

/*
 * 历史联系人的信息类
 */
public class ChatingContactMsg {
	private PersonMsg msg;
	private String lastMsgTime;
	private CharSequence lastMsgContent;
	/**
	 * Starts at 0, and the setter accepts any int.
	 */
	private int newMsgCount=0;
	public String getLastMsgTime() {
		return lastMsgTime;
	}
	/**
	 * Kept as CharSequence so styled text survives.
	 */
	public CharSequence getLastMsgContent() {
		return lastMsgContent;
	}
	public void setLastMsgContent(CharSequence lastMsgContent) {
		this.lastMsgContent = lastMsgContent;
	}
	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}
	public int getNewMsgCount() {
		return newMsgCount;
	}
	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public PersonMsg getMsg() {
		return msg;
	}


	public void setMsg(PersonMsg msg) {
		this.msg = msg;
	}


}
