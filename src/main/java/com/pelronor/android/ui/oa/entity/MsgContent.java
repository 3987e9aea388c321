/*
 * Sender name, send time, title and content of a message, as strings.
 */
package com.pelronor.android.ui.oa.entity;

public class MsgContent {
	public String username;
	public String sendtime;
	public String title;
	public String content;
}
