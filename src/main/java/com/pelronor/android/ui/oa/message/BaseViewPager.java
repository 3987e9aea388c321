/*
 * Places the two base-class lists on a two-page ViewPager, with tvOne and tvTwo acting as tabs. A
 * subclass must assign viewPager, tvOne and tvTwo before calling initBaseViewPager, which inflates
 * both list pages and then wires them through initListView. Selecting a page restyles the tabs and
 * records curentSelect. The second list's data is requested only when that page is first shown.
 */
package com.pelronor.android.ui.oa.message;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

import java.util.ArrayList;

/*
 * ViewPager复用的辅助类，调用 initBaseViewPager() 方法初始化
 */
public abstract class BaseViewPager extends BaseTwoListViewPage {
	protected ViewPager viewPager;
	protected TextView tvOne;
	protected TextView tvTwo;
	/**
	 * Stays true until page 1 is first selected. onPageSelected is the only place that clears it.
	 */
	protected boolean SecnodViewFirstRequest = true;
	protected int curentSelect = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelronor.android.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The order matters because initViewpager assigns listviewOne/Two. Run the other way round,
	 * initListView would find both null and skip all list setup.
	 */
	protected void initBaseViewPager(){
		initViewpager();
		initListView();
	}

	/**
	 * 初始化 Viewpager
	 */
	private void initViewpager() {
		ArrayList<View> views = new ArrayList<View>();
		// Both pages inflate the same layout, and the views are looked up inside each page
		// separately, so each list gets its own empty view.
		View viewOne = LayoutInflater.from(this).inflate(R.layout.base_listview, null);
		View viewTwo = LayoutInflater.from(this).inflate(R.layout.base_listview, null);

		llemptyOne = (LinearLayout) viewOne.findViewById(R.id.llempty);
		listviewOne = (ListView) viewOne.findViewById(R.id.listview);

		llemptyTwo = (LinearLayout) viewTwo.findViewById(R.id.llempty);
		listviewTwo = (ListView) viewTwo.findViewById(R.id.listview);

		views.add(viewOne);
		views.add(viewTwo);
		MypagerAdapter pagerAdapter = new MypagerAdapter(views);
		// With only two pages, a limit of 2 keeps both pages attached, so neither list loses its
		// loaded rows or scroll position when the user switches pages.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				curentSelect = arg0;
				if (arg0 == 0) {
					tvOne.setTextColor(getResources().getColor(R.color.theme_def_text_color));
					tvTwo.setTextColor(getResources().getColor(R.color.col_email_bar_txt_defalut));
					tvOne.setBackgroundResource(R.drawable.email_tab_left_selected);
					tvTwo.setBackgroundResource(R.drawable.email_tab_right_default);
				} else if (arg0 == 1) {
					tvOne.setTextColor(getResources().getColor(R.color.col_email_bar_txt_defalut));
					tvTwo.setTextColor(getResources().getColor(R.color.theme_def_text_color));
					tvOne.setBackgroundResource(R.drawable.email_tab_left_default);
					tvTwo.setBackgroundResource(R.drawable.email_tab_right_selected);
					// 第二页首次显示时才加载数据
					if(SecnodViewFirstRequest) {
						loadDataTwo();
					}
					SecnodViewFirstRequest = false;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tvOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		tvTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				// Uses the same first-request flag as onPageSelected.
				if(SecnodViewFirstRequest) {
					loadDataTwo();
				}
			}
		});
	}

	/**
	 * <p>
	 * Viewpager管理类<br>
	 * </p>
	 */
	private static class MypagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		/**
		 * Keeps the caller's list of page views by reference.
		 */
		public MypagerAdapter(ArrayList<View> list) {
			this.views = list;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Adds a view built in advance instead of creating a new one, so the same two views are
		 * reused for as long as the adapter lives.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}
	// END 内置类MypagerAdapter
}
