/*
 * One node with its id, name and the users listed under it.
 */
package com.pelronor.android.ui.oa.entity;

import java.util.ArrayList;

public class FunNode {
	
	public String nodeId;
	public String nodeName;
	public ArrayList<UserNode> userList;
}
