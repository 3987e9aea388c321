/*
 * Holds the chosen attachments and builds each grid cell in code: a vertical layout with an icon
 * chosen from the file name's extension and the name beneath it. Callers add one with appendToList
 * or replace all with setList, then call fitGrid so the grid is tall enough for every row.
 * clearPositionList removes one attachment and refreshes the grid. The icon view's tag carries the
 * attachment's path for whatever handles a tap on it.
 */
package com.pelronor.android.ui.oa.contact;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.android.db.Attachment;
import com.pelronor.android.ui.kmoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen attachments as a grid of file icons with their names. Each cell's tag is its Holder,
 * whose imageView carries the file's path as its tag.
 */
public class GridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<Attachment> list = new ArrayList<Attachment>();

	public static class Holder {
		public ImageView imageView;
		public TextView name;
	}

	public GridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * appendToList and setList do not notify the grid, so the caller must refresh it after using
	 * them.
	 */
	public void appendToList(Attachment att) {
		list.add(att);
	}

	/** Keeps only the given attachment. */
	public void setList(Attachment att) {
		list.clear();
		list.add(att);
	}

	public List<Attachment> getList() {
		return list;
	}

	/**
	 * Sizes the grid to rows times 285 px, three items a row, so that every cell is laid out. For
	 * example, 4 items give ceil(4/3) = 2 rows, which is 570 px.
	 */
	public void fitGrid(GridView grid) {
		// Dividing by 3.0 keeps the fraction, so ceil rounds up. An empty list gives 0 rows and a
		// grid 0 px high.
		int rows = (int) Math.ceil(list.size() / 3.0);
		grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rows * 285));
	}

	public void clearPositionList(int position) {
		list.remove(position);
		notifyDataSetChanged();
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
		Holder holder;
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			holder = new Holder();
			holder.imageView = new ImageView(context);
			holder.name = new TextView(context);
			holder.name.setTextColor(context.getResources().getColor(R.color.col_black));
			holder.name.setSingleLine(true);
			cell.addView(holder.imageView);
			cell.addView(holder.name);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Attachment att = list.get(position);
		// Lower-casing lets "Report.PDF" match ".pdf". A name with no known extension gets the
		// text icon.
		String name = att.getattName().toLowerCase();
		if (name.endsWith(".doc") || name.endsWith(".docx")) {
			holder.imageView.setImageResource(R.drawable.word);
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			holder.imageView.setImageResource(R.drawable.excel);
		} else if (name.endsWith(".pdf")) {
			holder.imageView.setImageResource(R.drawable.pdf);
		} else {
			holder.imageView.setImageResource(R.drawable.txt);
		}
		// The tag is reset on every bind, so a recycled cell never carries the previous
		// attachment's path.
		holder.imageView.setTag(att.getattPath());
		holder.name.setText(att.getattName());
		return convertView;
	}
}
