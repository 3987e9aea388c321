/*
 * Holds a terminate value and the node list used for sending.
 */
package com.pelronor.android.ui.oa.entity;

public class FunDesc {
	public String terminate;
	public FunList send;
	
}
