/*
 * Holds one user's pending-sync count; id is the row key and num the count itself.
 */
package com.pelronor.android.db;

/**
 * The count of a user's schedules on the server not yet synced (the badge on 我的日程's sync
 * button).
 */
public class ScheduleSyncNumber {
	private int id;
	private String userId;
	private int num;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
