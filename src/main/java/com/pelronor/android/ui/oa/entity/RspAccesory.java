/*
 * Response whose output is a list of Accessory records; decode parses JSON straight into this
 * subclass, so the inherited code and message fill too.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RspAccesory extends BaseEntity{
	public ArrayList<Accessory> output;
	
	public RspAccesory decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		RspAccesory root = gson.fromJson(json, RspAccesory.class);
		return root;
	}
	
	
}
