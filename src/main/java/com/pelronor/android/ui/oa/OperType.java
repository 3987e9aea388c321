/*
 * Integer codes for the writing and annotation modes, NONE through AMPLIFYWRITE, using the
 * distinct values 0 to 11. NodeMove and NodeSizeChange are package-private, while the other codes
 * are public.
 */
package com.pelronor.android.ui.oa;

/**
 * 书写类型
 */
public class OperType {
	public static final int NONE = 0;
	public static final int DRAG= 1;//拖动
    public static final int ZOOM = 2;//缩放
    public static final int ERASER = 3;//橡皮擦
    public static final int WRITE = 4;//笔迹
    public static final int SEAL = 5;//印章
    public static final int TEXT = 6; //文本
	public static final int EDITTEXT = 7;  //文本编辑
	
	static final int NodeMove = 8;  		//节点移动
	static final int NodeSizeChange = 9;  	//节点大小改变
	public static final int POPWRITE = 10;
	public static final int AMPLIFYWRITE = 11;
    
}
