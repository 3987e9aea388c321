/*
 * A user entry with id and name, listed under a FunNode.
 */
package com.pelronor.android.ui.oa.entity;

public class UserNode {
	public String userId;
	public String userName;
}
