/*
 * Holds one route node and the users chosen for it.
 */
package com.pelronor.android.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 流程节点: a node of the item's route with its users; Gson sends it to the server by these
 * field names, and it travels between the screens as an extra.
 */
public class Node implements Serializable {
	/**
	 * Fixed, so the extra can still be read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String nodeId;
	private String nodeName;
	/**
	 * Starts empty, so users can be added straight through getUserList, which returns this list
	 * itself, not a copy; setUserList replaces it.
	 */
	private ArrayList<User> userList = new ArrayList<User>();

	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public ArrayList<User> getUserList() {
		return userList;
	}
	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
}
