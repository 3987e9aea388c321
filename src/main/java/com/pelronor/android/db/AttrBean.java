/*
 * Holds one file of a document as the server describes it, with its size kept as text.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * 正文或附件: a file of a pending document (zwList / fjList), listed by SpAttrActivity.
 */
public class AttrBean implements Serializable {
	/**
	 * Fixed, so the serialized form stays readable after fields are added, as long as existing
	 * ones keep their types.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String url;
	private String size;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
