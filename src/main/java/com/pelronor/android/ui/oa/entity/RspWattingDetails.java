/*
 * Detail response bundling attachments, zw entries, a MsgContent, a DaContent, FunDesc send data,
 * and handleFormRight and aipUrl strings; decode fills these and the inherited code and message in
 * one Gson pass.
 */
package com.pelronor.android.ui.oa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RspWattingDetails extends BaseEntity{

	public ArrayList<Accessory> fjList;
	public ArrayList<MainBody> zwList;
	public MsgContent tzggxw;
	public DaContent da;
	public FunDesc funDesc;
	public String handleFormRight;
	public String aipUrl;


	public RspWattingDetails decode(String json){
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		RspWattingDetails root = gson.fromJson(json, RspWattingDetails.class);
		return root;
	}
}
