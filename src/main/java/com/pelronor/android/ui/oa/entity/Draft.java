/*
 * Serializable holder of four string fields with a plain getter and setter for each; DraftOneList
 * groups these and RspDraft carries the groups as output.
 */
package com.pelronor.android.ui.oa.entity;

import java.io.Serializable;

public class Draft implements Serializable{
	public String gg3200;
	public String gg3201;
	public String gg3221;
	public String gg0002;
	public String getGg3200() {
		return gg3200;
	}
	public void setGg3200(String gg3200) {
		this.gg3200 = gg3200;
	}
	public String getGg3201() {
		return gg3201;
	}
	public void setGg3201(String gg3201) {
		this.gg3201 = gg3201;
	}
	public String getGg3221() {
		return gg3221;
	}
	public void setGg3221(String gg3221) {
		this.gg3221 = gg3221;
	}
	public String getGg0002() {
		return gg0002;
	}
	public void setGg0002(String gg0002) {
		this.gg0002 = gg0002;
	}
}
