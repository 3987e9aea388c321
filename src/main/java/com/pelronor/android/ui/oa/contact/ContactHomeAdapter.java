/*
 * Adapts a list of contacts into contact_list_item rows, each with the same avatar icon plus the
 * contact's name and mobile. The list is held as given, so changes to it show only after the
 * adapter is notified.
 */
package com.pelronor.android.ui.oa.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.android.db.Contact;
import com.pelronor.android.ui.kmoa.R;

import java.util.List;

/**
 * Rows of the address book's contact list: name and mobile of each Contact.
 */
public class ContactHomeAdapter extends BaseAdapter {
	private final Context ctx;
	private final List<Contact> list;

	public ContactHomeAdapter(Context ctx, List<Contact> list) {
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

	/**
	 * Item ids are positions, so they change whenever the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row has all three of its views reset below, so no value from an earlier
			// contact remains.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.contact_list_item, parent, false);
		}
		Contact contact = list.get(position);
		((ImageView) convertView.findViewById(R.id.qcb)).setImageResource(R.drawable.touxiang);
		((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.number)).setText(contact.getMobile());
		return convertView;
	}
}
