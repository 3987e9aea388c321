/*
 * Holds one node or person of the organisation tree as the local store keeps it, every detail as
 * text. With no serialVersionUID, Java derives one from the fields, so changing them makes objects
 * serialized before unreadable.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * A stored entry of the organisation tree (DbUtils table, key id): type "1" a person, else a node;
 * keyId is the server's id and pId the parent's ("d1" at the root); myId is the user whose book it is.
 */
public class OrgContact implements Serializable {
	/**
	 * id is the local int key of the row, while keyId, a string, is the server's id; lookups by
	 * server id go through keyId, not id.
	 */
	private int id;
	private String keyId;
	private String userName;
	private String sex;
	private String sort;
	private String birthday;
	private String tel;
	private String fax;
	private String mobile;
	private String email;
	private String address;
	private String zipCode;
	private String post;
	private String memo;
	private String orgName;
	/**
	 * The children of an entry are the rows whose pId equals its keyId; a row whose pId matches no
	 * keyId and is not "d1" hangs under no entry.
	 */
	private String pId;
	/**
	 * type is text: test for a person with "1".equals(type), since == compares string identity.
	 */
	private String type;
	private String pingyin;
	private String sortKey;
	/**
	 * Rows of every user share the table; myId tells whose book a row belongs to.
	 */
	private String myId;
	private String contactType;

	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
}
