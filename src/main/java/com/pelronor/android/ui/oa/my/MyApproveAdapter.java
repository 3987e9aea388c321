package com.pelronor.android.ui.oa.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelronor.android.db.Waiting;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.message.BaseListViewAdapter;
import com.pelronor.android.view.Triangle;

import java.util.ArrayList;

public class MyApproveAdapter extends BaseListViewAdapter {
	/**
	 * updateAll keeps the caller's list object, not a copy, so later addData calls append to that
	 * same object.
	 */
	private ArrayList<Waiting> list;
	private Context context;
	/**
	 * Shown when the list has no items and hidden otherwise.
	 */
	private View emptyView;

	public MyApproveAdapter(ArrayList<Waiting> listData, Context mContext, View emptyView) {
		this.list = listData;
		this.context = mContext;
		this.emptyView = emptyView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled. Every field below is set again, so a
		// reused row shows only the new item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.todocenter_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.ai_title);
		TextView date = (TextView) convertView.findViewById(R.id.ai_date);
		TextView type = (TextView) convertView.findViewById(R.id.ai_type);
		Triangle t = (Triangle) convertView.findViewById(R.id.todo_triangle);

		Waiting waiting = list.get(position);
		date.setText(waiting.getSubmitTime());
		title.setText(waiting.getTitle());
		// A null type matches no code and is labelled 【未知】 too, so a recycled row never keeps
		// its previous text.
		String types = waiting.getType();
		// The code maps to a label: for example "05" gives 【通知】. "04" is not listed, so it falls
		// through to 【未知】.
		if ("01".equals(types)) {
			type.setText("【发文】");
		} else if ("02".equals(types)) {
			type.setText("【收文】");
		} else if ("03".equals(types)) {
			type.setText("【审批流转】");
		} else if ("05".equals(types)) {
			type.setText("【通知】");
		} else if ("06".equals(types)) {
			type.setText("【公告】");
		} else if ("07".equals(types)) {
			type.setText("【新闻】");
		} else if ("08".equals(types)) {
			type.setText("【档案】");
		} else if ("09".equals(types)) {
			type.setText("【待我阅读】");
		} else {
			type.setText("【未知】");
		}

		// Every row gets the same theme colour.
		t.setBg(context.getResources().getColor(R.color.theme_def_text_color));
		return convertView;
	}

	@Override
	public void addData(ArrayList data) {
		// Appends to whatever list is currently held, including one installed by updateAll.
		list.addAll(data);
		notifyDataSetChanged();
		showEmpty();
	}

	@Override
	public void updateAll(ArrayList data) {
		this.list = data;
		notifyDataSetChanged();
		showEmpty();
	}

	@Override
	public void showEmpty() {
		// Reads list.size(), so it runs on the list installed last.
		if (list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

}
