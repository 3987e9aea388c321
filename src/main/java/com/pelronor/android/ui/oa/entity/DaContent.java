/*
 * Holds ten string fields for one borrowing: borrower, borrow and return times, cause, plus six
 * da-prefixed descriptive fields.
 */
package com.pelronor.android.ui.oa.entity;

public class DaContent {

	public String borrowName;
	public String borrowTime;
	public String returnTime;
	public String borrowCause;
	public String daName;
	public String daNumber;
	public String daSecurity;
	public String daPage;
	public String daType;
	public String daInfo;
		
}
