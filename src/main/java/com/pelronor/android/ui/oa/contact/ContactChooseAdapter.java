/*
 * Adapts a list of contacts, expected to be sorted by sort key, into rows showing a letter header,
 * name and mobile, with the check box always hidden. The constructor builds a map from each letter
 * to the first position that holds it. It hands that map to the QuickAlphabeticBar, which uses it
 * to scroll the list.
 */
package com.pelronor.android.ui.oa.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelronor.android.db.Contact;
import com.pelronor.android.ui.kmoa.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of a contact list sorted by sortKey, each letter's first row headed by the letter; the
 * letter-to-first-row index is handed to the alphabet bar so it can jump there.
 */
public class ContactChooseAdapter extends BaseAdapter {
	private final Activity ctx;
	private final List<Contact> list;
	private final HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	public ContactChooseAdapter(Activity ctx, List<Contact> list, QuickAlphabeticBar alpha) {
		this.ctx = ctx;
		this.list = list;
		// Only the first position of each letter is kept, so keys "an", "bo", "bi" give A at 0 and
		// B at 1. In an unsorted list, later rows of a letter seen earlier get no header.
		for (int i = 0; i < list.size(); i++) {
			String letter = letter(list.get(i));
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	/** The upper-case first letter of the sort key, "#" when it is no letter. */
	private static String letter(Contact contact) {
		String key = contact.getSortKey();
		// A null or empty key, and any first character outside A to Z such as a digit, fall into
		// "#".
		char c = key == null || key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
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
			convertView = ctx.getLayoutInflater().inflate(R.layout.contact_item, parent, false);
		}
		Contact contact = list.get(position);
		String letter = letter(contact);
		TextView alpha = (TextView) convertView.findViewById(R.id.new_msg_alpha);
		alpha.setText(letter);
		alpha.setVisibility(alphaIndexer.get(letter) == position ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.new_msg_name)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.new_msg_number)).setText(contact.getMobile());
		convertView.findViewById(R.id.new_msg_cb).setVisibility(View.GONE);
		return convertView;
	}
}
