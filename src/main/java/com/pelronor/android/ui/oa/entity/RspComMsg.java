/*
 * Response carrying a directory string and a ComMessage list; AfficheListActivity decodes it and
 * checks the inherited responseCode before using output.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RspComMsg extends BaseEntity{
	public String directory;
	public ArrayList<ComMessage> output;
	
	public RspComMsg decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		RspComMsg root = gson.fromJson(json, RspComMsg.class);
		return root;
	}
}
