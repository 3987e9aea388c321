/*
 * Adapter contract for BaseListViewPage: updateAll fills the first page, addData appends later
 * pages, and updateData, updatePositon and clearAll do nothing unless overridden.
 */
package com.pelronor.android.ui.oa.message;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListViewAdapter extends BaseAdapter {

	public abstract void updateAll(ArrayList<?> list);

	public abstract void addData(ArrayList<?> list);
	
	public void updateData(int positon,Object element){
		
	};
	
	public abstract void showEmpty();
	
	/**
	 * 消息未读情况下点击，点完的处理,取得当前positionkey
	 * 默认什么都不处理，需要处理的自己重写
	 */
	public void updatePositon(int position) {
		
	}
	
	public void clearAll(){
		
	}
}
