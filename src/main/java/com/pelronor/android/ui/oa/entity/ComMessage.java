package com.pelronor.android.ui.oa.entity;

import java.io.Serializable;

/**
 * 公告/新闻 对象
 */
public class ComMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;// 公告 id
	public String title;// 标题
	public String content;//内容
	public String sendTime;//发布时间
	public String userName;//用户
	public String fjFlag;//是否有附件 1,有 0,无
	/**
	 * Both flags are compared with the string "1"; any other value counts as no or unread.
	 */
	public String readFlag;//是否已读 1,已读 0,未读
}
