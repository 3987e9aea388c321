/*
 * Response whose output is a list of DraftOneList groups, each holding its own Draft list.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RspDraft extends BaseEntity{
	public ArrayList<DraftOneList> output;
	
	public RspDraft decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		RspDraft root = gson.fromJson(json, RspDraft.class);
		return root;
	}
}
