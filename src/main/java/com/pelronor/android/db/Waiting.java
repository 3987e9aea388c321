/*
 * Holds one to-do item read from the server, with getters only: Gson sets the private fields
 * directly, so no setters or constructor are needed. With no serialVersionUID, changing the fields
 * changes the derived one, and older serialized copies no longer read.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * 一条待办 (RspWatting 的 output 一项): Gson fills it by field name from the server's JSON, and
 * it is handed on to the item's screen as the "Waiting" extra.
 */
public class Waiting implements Serializable {
	private String id;
	private String type;
	private String title;
	private String submitTime;
	private String gw0100;
	private String procinstid;
	private String nodedefid;

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public String getGw0100() {
		return gw0100;
	}
	public String getProcinstid() {
		return procinstid;
	}
	public String getNodedefid() {
		return nodedefid;
	}
}
