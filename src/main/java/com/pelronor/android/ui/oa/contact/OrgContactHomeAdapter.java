/*
 * Adapts one level of the organisation tree into contact_list_item rows. Entries of type "1" are
 * people, shown with the person icon and their mobile. Any other type is a node, shown with the
 * org icon and a blank number.
 */
package com.pelronor.android.ui.oa.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.android.db.OrgContact;
import com.pelronor.android.ui.kmoa.R;

import java.util.List;

/**
 * Rows of one level of the organisation tree: a person (type "1") with name and mobile, or a node
 * with its name.
 */
public class OrgContactHomeAdapter extends BaseAdapter {
	private final Context ctx;
	private final List<OrgContact> list;

	public OrgContactHomeAdapter(Context ctx, List<OrgContact> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.contact_list_item, parent, false);
		}
		OrgContact org = list.get(position);
		// The type is compared to the text "1", so a null type counts as a node.
		boolean person = "1".equals(org.getType());
		// A mobile equal to the text "null" is shown blank, as is any node's mobile, so a missing
		// number is never printed as "null".
		String mobile = org.getMobile();
		((ImageView) convertView.findViewById(R.id.qcb)).setImageResource(person ? R.drawable.touxiang : R.drawable.org);
		((TextView) convertView.findViewById(R.id.name)).setText(org.getUserName());
		((TextView) convertView.findViewById(R.id.number)).setText(!person || "null".equals(mobile) ? "" : mobile);
		return convertView;
	}
}
