/*
 * Adapter for the received-mail list, backed by a ComMessage list it keeps by reference and a
 * separate empty-state view. getView recycles rows through ViewHolder tags. It shows the unread
 * icon when readFlag is not "1" and the attachment icon when fjFlag is "1". addData appends a
 * page, updateAll swaps in a new list, and updatePositon marks one row read; only the first two
 * toggle the empty view.
 */
package com.pelronor.android.ui.oa.message;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.ComMessage;

import java.util.ArrayList;

public class EmailReciveAdapter extends BaseListViewAdapter {
	private ArrayList<ComMessage> list;
	private LayoutInflater inflater;
	private View emptyView;
	public EmailReciveAdapter(ArrayList<ComMessage> list, Context context,View emptyView) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.emptyView = emptyView;
	}
	@Override
	public int getCount() {
		// The null check covers updateAll being handed a null list.
		return list != null ? list.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and its child views are cached in the tag, so recycled rows skip
		// the findViewById lookups.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.msg_emial_list_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_notice_item_content);
			holder.title = (TextView) convertView.findViewById(R.id.tv_notice_item_title);
			holder.sendtime = (TextView) convertView.findViewById(R.id.tv_notice_item_sendtime);
			holder.senduser = (TextView) convertView.findViewById(R.id.tv_notice_item_senduser);
			holder.imgRead = (ImageView) convertView.findViewById(R.id.tv_notice_item_read);
			holder.imgFj = (ImageView) convertView.findViewById(R.id.tv_notice_item_fj);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ComMessage msg = list.get(position);
		holder.title.setText(msg.title);
		// Both branches set visibility explicitly because a recycled row keeps the previous item's
		// icon state.
		if("1".equals(msg.readFlag)){
			holder.imgRead.setVisibility(View.GONE);
		}else{
			holder.imgRead.setVisibility(View.VISIBLE);
		}
		if("1".equals(msg.fjFlag)){
			holder.imgFj.setVisibility(View.VISIBLE);
		}else{
			holder.imgFj.setVisibility(View.GONE);
		}
		holder.sendtime.setText(msg.sendTime);
		// The content is HTML, so it is converted before display instead of showing raw tags.
		holder.content.setText(Html.fromHtml(msg.content));
		holder.senduser.setText(msg.userName);
		return convertView;
	}

	@Override
	public void addData(ArrayList data) {
		// Pages accumulate: a first page of 10 followed by a second page of 10 gives 20 rows.
		list.addAll(data);
		notifyDataSetChanged();
		showEmpty();
	}
	@Override
	public void updateAll(ArrayList data) {
		// The caller's list object itself becomes the backing list, so later addData calls append
		// to it.
		list = data;
		notifyDataSetChanged();
		showEmpty();
		
	}
	@Override
	public void updatePositon(int position) {
		// The row count is unchanged, so the empty view is not rechecked.
		list.get(position).readFlag = "1";
		notifyDataSetChanged();
	}
	@Override
	public void showEmpty() {
		if(list.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		
	}
	class ViewHolder {
		public TextView title, sendtime,senduser,content;
		public ImageView imgRead,imgFj;
	}
}
