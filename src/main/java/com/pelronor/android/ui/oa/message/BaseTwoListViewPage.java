/*
 * Gives an activity two independently paged ListViews, each with a "load more" footer. A subclass
 * assigns listviewOne/Two, the empty views and the adapters, then calls initListView to wire item
 * clicks and footers. Scrolling to a footer while that list's tag is LISTVIEW_DATA_MORE increments
 * its page counter, marks it loading and calls loadDataOne/Two. The subclass fetches that page and
 * passes the rows to handleRsponseOne/Two, which compares the row count with Constant.PageSize to
 * decide whether more pages remain. Each ListView's tag holds that list's paging state.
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

/*
 * 两个ListView复用的辅助类
 */
public abstract class BaseTwoListViewPage extends BaseActivity {
	/**
	 * Shown only when the first page comes back empty; this class never hides it again.
	 */
	protected LinearLayout llemptyOne = null;
	protected BaseListViewAdapter adapterOne;
	/**
	 * Page counter starting at 1. handleRsponseOne treats page 1 as a fresh load that replaces the
	 * adapter data, and any later page as an append.
	 */
	protected int pagenowOne = 1;
	protected ListView listviewOne;
	protected LinearLayout footerOne;
	protected TextView footerInfoOne;
	protected ProgressBar footerProgressBarOne;
	protected Dialog loadDialogOne;

	protected LinearLayout llemptyTwo = null;
	protected BaseListViewAdapter adapterTwo;
	protected int pagenowTwo = 1;
	protected ListView listviewTwo;
	protected LinearLayout footerTwo;
	protected TextView footerInfoTwo;
	protected ProgressBar footerProgressBarTwo;
	protected Dialog loadDialogTwo;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelronor.android.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void initFooterOne() {
		// The footer is inflated without a parent so that it can be added to the list below.
		footerOne = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footerInfoOne = (TextView) footerOne.findViewById(R.id.listview_foot_more);
		footerProgressBarOne = (ProgressBar) footerOne.findViewById(R.id.listview_foot_progress);
		listviewOne.addFooterView(footerOne);
		// The tag starts as EMPTY, so scrolling cannot trigger a load until a first response has
		// set it to MORE.
		listviewOne.setTag(Constant.LISTVIEW_DATA_EMPTY);

		listviewOne.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean scrollEnd = false;
				// Any exception from the position lookup is swallowed, which leaves scrollEnd
				// false, so no page is requested.
				try {
					if (view.getPositionForView(footerOne) == view.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception e) {
				}
				// The tag is never null here because initFooterOne set it. For example, after a
				// full first page the tag is MORE, so reaching the footer sets pagenowOne to 2 and
				// requests page 2.
				if (scrollEnd && listviewOne.getTag().equals(Constant.LISTVIEW_DATA_MORE)) {
					pagenowOne++;
					footerInfoOne.setText(R.string.load_ing);
					footerProgressBarOne.setVisibility(View.VISIBLE);
					// LOADING is set before the fetch so that further scroll-state changes during
					// the request do not increment the page again.
					listviewOne.setTag(Constant.LISTVIEW_DATA_LOADING);
					loadDataOne();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	protected void initFooterTwo() {
		footerTwo = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footerInfoTwo = (TextView) footerTwo.findViewById(R.id.listview_foot_more);
		footerProgressBarTwo = (ProgressBar) footerTwo.findViewById(R.id.listview_foot_progress);
		listviewTwo.addFooterView(footerTwo);
		listviewTwo.setTag(Constant.LISTVIEW_DATA_EMPTY);

		listviewTwo.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(footerTwo) == view.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception e) {
				}
				if (scrollEnd && listviewTwo.getTag().equals(Constant.LISTVIEW_DATA_MORE)) {
					pagenowTwo++;
					footerInfoTwo.setText(R.string.load_ing);
					footerProgressBarTwo.setVisibility(View.VISIBLE);
					listviewTwo.setTag(Constant.LISTVIEW_DATA_LOADING);
					loadDataTwo();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Hook that does nothing by default. A subclass fetches page pagenowOne and hands the rows to
	 * handleRsponseOne.
	 */
	protected void loadDataOne() {

	};

	protected void loadDataTwo() {

	};

	/**
	 * Call this after the list views are assigned; a null list is skipped entirely. Older Android
	 * releases accept addFooterView only before a ListView has an adapter.
	 */
	protected void initListView() {
		if (null != listviewOne) {
			intListviewOneClickListener();
			initFooterOne();
		}
		if (null != listviewTwo) {
			intListviewTwoClickListener();
			initFooterTwo();
		}
	}

	private void intListviewOneClickListener() {
		listviewOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row also reach this listener and are filtered out, so the
				// subclass hook only sees data rows.
				if (view != footerOne) {
					onListviewOneItemClickListener(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * Item-click hook that ignores clicks by default.
	 */
	protected void onListviewOneItemClickListener(AdapterView<?> parent, View view, int position, long id) {

	}

	private void intListviewTwoClickListener() {
		listviewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != footerTwo) {
					onListviewTwoItemClickListener(parent, view, position, id);
				}
			}
		});
	}

	protected void onListviewTwoItemClickListener(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 处理第一个ListView的响应结果
	 * 
	 * @param rows
	 */
	protected void handleRsponseOne(ArrayList<?> rows) {
		// First page: rows replace whatever the adapter showed.
		if (pagenowOne == 1) {
			// An empty first page shows the empty view and drops the footer. The tag stays as it
			// was, EMPTY on a first load, so scrolling requests nothing more.
			if (rows.size() == 0) {
				llemptyOne.setVisibility(View.VISIBLE);
				listviewOne.removeFooterView(footerOne);
			} else {

				// A short page marks the end, while a page of exactly PageSize rows is taken to
				// mean more may follow. When the total is an exact multiple of PageSize, one extra
				// request returns 0 rows, which is not equal to PageSize, so the later-page branch
				// sets FULL.
				if (rows.size() != Constant.PageSize) {
					listviewOne.removeFooterView(footerOne);
					footerProgressBarOne.setVisibility(View.GONE);
					footerInfoOne.setText(getResources().getString(R.string.load_full));
					listviewOne.setTag(Constant.LISTVIEW_DATA_FULL);
				} else {
					footerInfoOne.setText(getResources().getString(R.string.load_more));
					footerProgressBarOne.setVisibility(View.GONE);
					listviewOne.setTag(Constant.LISTVIEW_DATA_MORE);
				}
			}
			// Also runs for an empty result.
			adapterOne.updateAll(rows);

		} else {

			// Later pages are appended. The footer stays attached here and shows the load_full
			// text, whereas a short first page removes the footer.
			adapterOne.addData(rows);

			if (rows.size() != Constant.PageSize) {
				footerProgressBarOne.setVisibility(View.GONE);
				footerInfoOne.setText(getResources().getString(R.string.load_full));
				listviewOne.setTag(Constant.LISTVIEW_DATA_FULL);
			} else {
				footerInfoOne.setText(getResources().getString(R.string.load_more));
				footerProgressBarOne.setVisibility(View.GONE);
				listviewOne.setTag(Constant.LISTVIEW_DATA_MORE);
			}
		}
	}

	/**
	 * 处理第二个ListView的响应结果
	 * 
	 * @param rows
	 */
	protected void handleRsponseTwo(ArrayList<?> rows) {
		// Same paging rules as handleRsponseOne, applied to the second list with its own counter,
		// footer and tag.
		if (pagenowTwo == 1) {
			if (rows.size() == 0) {
				llemptyTwo.setVisibility(View.VISIBLE);
				listviewTwo.removeFooterView(footerTwo);
			} else {

				if (rows.size() != Constant.PageSize) {
					listviewTwo.removeFooterView(footerTwo);
					footerProgressBarTwo.setVisibility(View.GONE);
					footerInfoTwo.setText(getResources().getString(R.string.load_full));
					listviewTwo.setTag(Constant.LISTVIEW_DATA_FULL);
				} else {
					footerInfoTwo.setText(getResources().getString(R.string.load_more));
					footerProgressBarTwo.setVisibility(View.GONE);
					listviewTwo.setTag(Constant.LISTVIEW_DATA_MORE);
				}
			}
			adapterTwo.updateAll(rows);

		} else {

			adapterTwo.addData(rows);

			if (rows.size() != Constant.PageSize) {
				footerProgressBarTwo.setVisibility(View.GONE);
				footerInfoTwo.setText(getResources().getString(R.string.load_full));
				listviewTwo.setTag(Constant.LISTVIEW_DATA_FULL);
			} else {
				footerInfoTwo.setText(getResources().getString(R.string.load_more));
				footerProgressBarTwo.setVisibility(View.GONE);
				listviewTwo.setTag(Constant.LISTVIEW_DATA_MORE);
			}
		}
	}
}
