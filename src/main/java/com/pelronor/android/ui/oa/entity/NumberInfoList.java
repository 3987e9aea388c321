/*
 * Response shape with a code and a list of NumberInfo entries; each entry is Serializable and
 * holds three strings.
 */
package com.pelronor.android.ui.oa.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文号信息集合
 */
public class NumberInfoList {
	public String responseCode;
	public List<NumberInfo> output;

	public static class NumberInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String number;
		public String gg4300;
		public String gg4303;

	}
}
