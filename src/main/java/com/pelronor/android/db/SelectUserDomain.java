/*
 * Holds one candidate for the next review step: id, name, organisation and post. With no
 * serialVersionUID, Java derives one from the fields, so changing them breaks reading older
 * serialized copies.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * 可选的下一审核人员 (getTaskDetail 的 beforeTask.selectUsers 一项), passed to TaskUserActivity
 * in the "user" extra.
 */
public class SelectUserDomain implements Serializable {
	private String id;
	private String name;
	private String orgName;
	private String postName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}
}
