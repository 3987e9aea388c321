package com.pelronor.android.ui.oa;

/**
 * 设置页
 */
public class SettingAcitivity{
	
}
