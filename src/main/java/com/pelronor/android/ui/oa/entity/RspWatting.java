/*
 * Response whose output is a list of Waiting records; decode overrides the base version with a
 * covariant return, so callers reach output without a cast.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelronor.android.db.Waiting;

import java.util.ArrayList;

public class RspWatting extends BaseEntity{
	public ArrayList<Waiting> output;
	
	public RspWatting decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		RspWatting root = gson.fromJson(json, RspWatting.class);
		return root;
	}
}
