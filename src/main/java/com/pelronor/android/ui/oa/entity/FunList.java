/*
 * Wraps the list of FunNode entries used for sending.
 */
package com.pelronor.android.ui.oa.entity;

import java.util.ArrayList;

public class FunList {
	public ArrayList<FunNode> nodeList;
}
