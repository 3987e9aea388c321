/*
 * Plain holder of four string fields, with a toString that prints each field by name.
 */
package com.pelronor.android.ui.oa.entity;

public class AipData {
	 public String gg4102;
	 public String val;
	 public String gg4105;
	 public String gg4108;
	@Override
	public String toString() {
		return "AipData [gg4102=" + gg4102 + ", val=" + val + ", gg4105="
				+ gg4105 + ", gg4108=" + gg4108 + "]";
	} 
	 
}
