/*
 * Holds one schedule entry as synced with the server, dates and flags as text.
 */
package com.pelronor.android.db;

import com.pelronor.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 日程: one row of the server's rc01 table, kept locally per userId; sid is the server's key, so
 * a synced or re-saved schedule replaces its row.
 */
public class Schedule implements Serializable {
	/**
	 * The key is sid, a string from the server rather than a generated number, so sid must be set
	 * before the row is saved.
	 */
	@Id
	private String sid;//rc0100
	private String title;//rc0109
	private String content;//rc0103
	private String createDate;//rc0110
	/**
	 * Dates are text, so comparing start and end dates as strings orders them correctly only in a
	 * fixed-width format.
	 */
	private String startDate;//rc0102
	private String endDate;//rc0111
	private String remind;//rc0112 0一次性 1周期性
	private String important;//rc0106
	/**
	 * finished and important are text flags too; compare them with equals, not ==.
	 */
	private String finished;//rc0105
	/**
	 * userId is not part of the key; it only marks whose schedule the row is.
	 */
	private String userId;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public String getImportant() {
		return important;
	}

	public void setImportant(String important) {
		this.important = important;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
