/*
 * Adapts one level of the organisation tree into contact_item rows. Each row hides the letter
 * header, and the number is blank for nodes and for people whose mobile is the text "null". Check
 * states are stored in a SparseBooleanArray keyed by position and restored on every getView. They
 * survive row recycling, but they belong to positions, not to entries.
 */
package com.pelronor.android.ui.oa.contact;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelronor.android.db.OrgContact;
import com.pelronor.android.ui.kmoa.R;

import java.util.List;

/**
 * Rows of one level of the organisation tree to pick people from: a person has the check box
 * new_msg_cb that the caller toggles on a tap, a node has none. Each row's check is kept, so a
 * recycled row shows its own.
 */
public class OrgContactChooseAdapter extends BaseAdapter {
	private final Activity ctx;
	private final List<OrgContact> list;
	private final SparseBooleanArray checked = new SparseBooleanArray();

	public OrgContactChooseAdapter(Activity ctx, List<OrgContact> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ctx.getLayoutInflater().inflate(R.layout.contact_item, parent, false);
		}
		OrgContact org = list.get(position);
		boolean person = "1".equals(org.getType());
		String mobile = org.getMobile();
		convertView.findViewById(R.id.new_msg_alpha).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.new_msg_name)).setText(org.getUserName());
		((TextView) convertView.findViewById(R.id.new_msg_number)).setText(!person || "null".equals(mobile) ? "" : mobile);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.new_msg_cb);
		// The old listener is removed before setChecked. Otherwise, restoring a recycled row's
		// state would write it into the entry of the position that row showed before.
		cb.setOnCheckedChangeListener(null);
		// Positions that were never checked read as false.
		cb.setChecked(checked.get(position));
		cb.setVisibility(person ? View.VISIBLE : View.GONE);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position is the key, so if the list is reordered or replaced, each check
				// stays with whatever entry now sits at that position.
				checked.put(position, isChecked);
			}
		});
		return convertView;
	}
}
