package com.rj.bean;

/**
 * One row of a chat thread. type: 0 notice, 1 own message, 2 friend's message; msgState: 0 sent,
 * 1 failed, 2 sending; time as "yyyy-MM-dd HH:mm:ss SSS"; length of an audio message in ms.
 */
public class ChatMsg {
	private int type;
	// 文本，或 类型@@WISP_RJSOFT@@数据
	private String msg;
	private String time;
	/**
	 * 0 sent, 1 failed, 2 sending; a new row starts at 0, which reads as sent.
	 */
	private int msgState;
	// 语音时长（毫秒）
	private int length;
	/**
	 * Playback flag for an audio row; its setter is setAudioPlayState, not setAudioPlaying.
	 */
	private boolean audioPlaying;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isAudioPlaying() {
		return audioPlaying;
	}

	public void setAudioPlayState(boolean audioPlaying) {
		this.audioPlaying = audioPlaying;
	}

}
