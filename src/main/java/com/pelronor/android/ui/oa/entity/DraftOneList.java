/*
 * Groups Draft entries under two string keys; getDraftList and setDraftList read and replace the
 * list field itself, so callers share one ArrayList rather than a copy.
 */
package com.pelronor.android.ui.oa.entity;

import java.util.ArrayList;

public class DraftOneList {

	public String gg0002;
	public String gg0301;
	public ArrayList<Draft> list;

	public String getGg0002() {
		return gg0002;
	}

	public void setGg0002(String gg0002) {
		this.gg0002 = gg0002;
	}

	public String getGg0301() {
		return gg0301;
	}

	public void setGg0301(String gg0301) {
		this.gg0301 = gg0301;
	}

	public ArrayList<Draft> getDraftList() {
		return list;
	}

	public void setDraftList(ArrayList<Draft> draftList) {
		list = draftList;
	}

}
