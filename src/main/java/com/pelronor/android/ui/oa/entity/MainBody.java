/*
 * String fields describing one zw item: id, name, url and type.
 */
package com.pelronor.android.ui.oa.entity;

public class MainBody {
	public String zwId;
	public String zwName;
	public String zwUrl;
	public String zwType;
}
