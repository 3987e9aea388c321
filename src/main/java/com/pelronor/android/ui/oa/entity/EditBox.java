package com.pelronor.android.ui.oa.entity;

/**
 * 办理表单编辑框
 */
public class EditBox {
	public String gg4100;
	public String gg4101;
	public String gg4102;//翻译文字
	public String gg4103;//输入类型 编码 001.0个签字编辑框  002.2个签字编辑框 003.3个签字编辑框 004.意见返回框
	public String gg4104;//是否只读 0,否 1,是
	/**
	 * Coordinates and size stay raw strings; nothing here parses them into numbers.
	 */
	public String gg4105;//框坐标(相对纸张左上角为原点)
	public String gg4106;//框大小
	public String gg4107;//是否进行条码识别 0,否 1,是
	public String gg4108;//默认清空内容 0,否 1,是

}
