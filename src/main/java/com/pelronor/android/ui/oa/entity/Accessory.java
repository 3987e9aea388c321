/*
 * Serializable attachment record holding an id, name, address, size and file type, all as strings.
 */
package com.pelronor.android.ui.oa.entity;

import java.io.Serializable;

/**
 * 附件对象
 */
public class Accessory implements Serializable{
	private static final long serialVersionUID = 1L;
	public String fjId;//附件编号
	public String fjName;//附件名称
	public String fjUrl;//附件地址
	public String fjSize;//附件大小
	public String fjType;//附件文件类型
}
