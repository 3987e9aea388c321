/*
 * Holds the id and name of one user on a route node.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * 节点人员: one user of a Node, sent to the server by these field names.
 */
public class User implements Serializable {
	/**
	 * Fixed, so a Node holding this user can still be read back from an extra after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
