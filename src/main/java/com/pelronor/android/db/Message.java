/*
 * Holds one stored system message; every field but the int id is text, so isRead and type are
 * compared as strings.
 */
package com.pelronor.android.db;

/**
 * 系统消息: one message kept on the device for a user (table of DbUtils). isRead "1" is unread
 * and "0" read, as MessageActivity draws them; type "01" 通知, "02" 消息, "03" 公告.
 */
public class Message {
	/**
	 * id is the row key, kept apart from userId, which repeats across a user's messages.
	 */
	private int id;
	private String userId;
	private String title;
	private String message;
	/**
	 * msgTime is text, so sorting on it follows time order only when every value has the same
	 * fixed-width format.
	 */
	private String msgTime;
	private String type;
	private String isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
