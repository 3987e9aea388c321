/*
 * Shows the folder path as a row of tappable names. HSVAdapter keeps the path list and makes one
 * label per folder; setAdapter rebuilds the row from it and wires each label to reopen its folder
 * in DocumentActivity.
 */
package com.pelronor.android.office;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.db.Docs;
import com.pelronor.android.ui.oa.DocumentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar of DocumentActivity: one entry per opened folder, from the root folder down.
 * Tapping an entry opens that folder again.
 */
public class HSVLayout extends LinearLayout {

	public HSVLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(HSVAdapter adapter, final DocumentActivity activity) {
		// The row is rebuilt from scratch, so setAdapter must be called again after every change
		// to the adapter's path.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// final, so each click listener keeps its own folder.
			final Docs docs = (Docs) adapter.getItem(i);
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.g_rootId = docs.getGg1700();
					if (docs.getGg1702().equals("root")) {
						// is5 changes only when a root entry is tapped, and is true only for the
						// root whose gg1700 is "-5".
						activity.is5 = docs.getGg1700().equals("-5");
					}
					activity.loadListView(docs, true);
				}
			});
			addView(item);
		}
	}

	public static class HSVAdapter extends BaseAdapter {
		private Context context;
		private List<Docs> path = new ArrayList<Docs>();

		public HSVAdapter(Context context) {
			this.context = context;
		}

		/**
		 * isMove false: docs was opened from the shown folder and goes at the end of the path.
		 * isMove true: a jump; the path is cut after docs when it holds it, else docs starts a
		 * new path (a root folder from the popup).
		 */
		public void addObject(Docs docs, boolean isMove) {
			if (isMove) {
				for (int i = 0; i < path.size(); i++) {
					if (path.get(i).getGg1700().equals(docs.getGg1700())) {
						// Example: path A, B, C, D and a jump to B clears positions 2 and 3,
						// leaving A, B; the return keeps B from being added twice.
						path.subList(i + 1, path.size()).clear();
						return;
					}
				}
				path.clear();
			}
			path.add(docs);
		}

		@Override
		public int getCount() {
			return path.size();
		}

		@Override
		public Object getItem(int position) {
			return path.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new label every time, with convertView unused; setAdapter passes null anyway.
			TextView text = new TextView(context);
			text.setText(path.get(position).getGg1706() + " >");
			text.setPadding(8, 0, 8, 0);
			return text;
		}
	}
}
