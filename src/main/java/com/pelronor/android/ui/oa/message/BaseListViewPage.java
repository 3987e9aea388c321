/*
 * Base for paged list screens, driven by the ListView tag. initFooter attaches a footer row and
 * sets the tag to LISTVIEW_DATA_EMPTY. When scrolling stops with the footer as the last visible
 * row and the tag is LISTVIEW_DATA_MORE, it increments pagenow, sets the tag to LOADING and calls
 * loadData. The subclass loads page pagenow and passes the rows to handleRsponse, which sets the
 * tag to MORE after a page of exactly PageSize rows and to FULL otherwise, then updates the
 * adapter.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.Constant;

import java.util.ArrayList;

public abstract class BaseListViewPage extends BaseActivity {

	protected ListView listview;
	protected Dialog loadDialog;
	protected BaseListViewAdapter adapter;
	protected LinearLayout llempty = null;
	protected LinearLayout footer;
	protected TextView footerInfo;
	protected ProgressBar footerProgressBar;
	/**
	 * Page counter starting at 1; handleRsponse treats page 1 as a full replacement and any later
	 * page as an append.
	 */
	protected int pagenow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListView();
	}

	/**
	 * 定义listview的脚标
	 */
	protected void initFooter() {
		footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footerInfo = (TextView) footer.findViewById(R.id.listview_foot_more);
		footerProgressBar = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview.addFooterView(footer);
		listview.setTag(Constant.LISTVIEW_DATA_EMPTY);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean scrollEnd = false;
				try {
					// Any exception from the position lookup counts as not having reached the
					// footer.
					if (view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Requiring MORE means a LOADING, FULL or EMPTY tag blocks new requests, so
				// repeated scrolls while a page is pending load nothing extra.
				if (scrollEnd && listview.getTag().equals(Constant.LISTVIEW_DATA_MORE)) {
					pagenow++;
					footerInfo.setText(R.string.load_ing);
					footerProgressBar.setVisibility(View.VISIBLE);
					listview.setTag(Constant.LISTVIEW_DATA_LOADING);
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	protected void loadData() {
		
	};

	private void initListView() {
		listview = (ListView) findViewById(R.id.listview);
		llempty = (LinearLayout) findViewById(R.id.llempty);
		// Layouts without a listview get neither the click handler nor the footer.
		if (listview != null) {
			intListviewClickListener();
			initFooter();
		}
	}

	private void intListviewClickListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row are ignored; only data rows reach onItemClickListener.
				if (view != footer) {
					onItemClickListener(parent, view, position, id);
				}
			}
		});
	}

	protected void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {

	}

	protected void handleRsponse(ArrayList<?> list) {

		// An empty first page shows llempty, removes the footer and leaves the adapter unfilled.
		if (pagenow == 1) {
			if (list.size() == 0) {
				llempty.setVisibility(View.VISIBLE);
				listview.removeFooterView(footer);
			} else {
				// Any first-page size other than PageSize is taken as the last page, so the footer
				// is removed and the tag set to FULL.
				if (list.size() != Constant.PageSize) {
					listview.removeFooterView(footer);
					footerProgressBar.setVisibility(View.GONE);
					footerInfo.setText(getResources().getString(R.string.load_full));
					listview.setTag(Constant.LISTVIEW_DATA_FULL);
				} else {
					footerInfo.setText(getResources().getString(R.string.load_more));
					footerProgressBar.setVisibility(View.GONE);
					listview.setTag(Constant.LISTVIEW_DATA_MORE);
				}
				adapter.updateAll(list);
			}
		} else {
			// Rows are appended before the tag is updated; a later page of exactly PageSize rows
			// keeps MORE, so a following request may return no rows and only then set FULL.
			adapter.addData(list);
			if (list.size() != Constant.PageSize) {
				footerProgressBar.setVisibility(View.GONE);
				footerInfo.setText(getResources().getString(R.string.load_full));
				listview.setTag(Constant.LISTVIEW_DATA_FULL);
			} else {
				footerInfo.setText(getResources().getString(R.string.load_more));
				footerProgressBar.setVisibility(View.GONE);
				listview.setTag(Constant.LISTVIEW_DATA_MORE);
			}
		}
	}
}
