/*
 * Serializable data holder of thirteen String fields and one boolean flag, each read and written
 * through a plain getter and setter with no checks, so a new instance has every String null and
 * the flag false.
 */
package com.pelronor.android.db;

import java.io.Serializable;

/**
 * None of the fields is transient, so Java serialization writes all of them; renaming, retyping or
 * removing one changes the stored form and may stop older serialized copies from reading back.
 */
public class Docs implements Serializable{
	private String gg1000;
	private String gg1100;
	private String gg1101;
	private String gg1102;
	private String gg1103;
	private String gg1104;
	private String gg1105;
	private String gg1114;
	
	private String gg1700;
	private String gg1702;
	private String gg1706;
	private String gg1707;
	private String gg1715;
	
	//本地标识是否本地文件
	private boolean isFile;

	/**
	 * Under bean naming this getter and setter pair exposes the flag as a property named file, not
	 * isFile.
	 */
	public boolean isFile() {
		return isFile;
	}
	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}
	public String getGg1700() {
		return gg1700;
	}
	public String getGg1702() {
		return gg1702;
	}
	public void setGg1702(String gg1702) {
		this.gg1702 = gg1702;
	}
	public void setGg1700(String gg1700) {
		this.gg1700 = gg1700;
	}
	public String getGg1706() {
		return gg1706;
	}
	public void setGg1706(String gg1706) {
		this.gg1706 = gg1706;
	}
	public String getGg1707() {
		return gg1707;
	}
	public void setGg1707(String gg1707) {
		this.gg1707 = gg1707;
	}
	public String getGg1715() {
		return gg1715;
	}
	public void setGg1715(String gg1715) {
		this.gg1715 = gg1715;
	}
	public String getGg1000() {
		return gg1000;
	}
	public void setGg1000(String gg1000) {
		this.gg1000 = gg1000;
	}
	public String getGg1100() {
		return gg1100;
	}
	public void setGg1100(String gg1100) {
		this.gg1100 = gg1100;
	}
	public String getGg1101() {
		return gg1101;
	}
	public void setGg1101(String gg1101) {
		this.gg1101 = gg1101;
	}
	public String getGg1102() {
		return gg1102;
	}
	public void setGg1102(String gg1102) {
		this.gg1102 = gg1102;
	}
	public String getGg1103() {
		return gg1103;
	}
	public void setGg1103(String gg1103) {
		this.gg1103 = gg1103;
	}
	public String getGg1104() {
		return gg1104;
	}
	public void setGg1104(String gg1104) {
		this.gg1104 = gg1104;
	}
	public String getGg1105() {
		return gg1105;
	}
	public void setGg1105(String gg1105) {
		this.gg1105 = gg1105;
	}
	public String getGg1114() {
		return gg1114;
	}
	public void setGg1114(String gg1114) {
		this.gg1114 = gg1114;
	}
	
}
