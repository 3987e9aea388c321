/*
 * Holds one address-book entry as the local store keeps it; every detail, birthday and contactType
 * included, is plain text. With no serialVersionUID, Java derives one from the fields, so changing
 * them makes objects serialized before unreadable.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * A stored address-book entry (DbUtils table, key id): contactType "2" personal, "3" departmental,
 * "4" public; myId is the user whose book it is.
 */
public class Contact implements Serializable {
	/**
	 * id is the table's int key; no method here sets or reads it.
	 */
	private int id;
	private String address;
	private String memo;
	private String mobile;
	private String name;
	private String post;
	private String tel;
	private String email;
	private String zipCode;
	private String fax;
	private String birthday;
	private String szm;
	/**
	 * contactType is text: compare it with "2".equals(contactType), since == on strings tests
	 * identity.
	 */
	private String contactType;
	private String pingyin;
	private String sortKey;
	/**
	 * Entries of every user share the table; myId is what tells one user's book from another's.
	 */
	private String myId;

	public void setAddress(String address) {
		this.address = address;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setSzm(String szm) {
		this.szm = szm;
	}
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
}
