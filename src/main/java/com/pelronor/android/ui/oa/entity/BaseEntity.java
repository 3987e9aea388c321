/*
 * Common response header carrying a message and a code; decode ignores the receiver's fields and
 * parses JSON into a fresh instance with a default Gson.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BaseEntity {
	
	public String responseMsg;
	public String responseCode;
	
	public BaseEntity decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		BaseEntity root = gson.fromJson(json, BaseEntity.class);
		return root;
	}
}
