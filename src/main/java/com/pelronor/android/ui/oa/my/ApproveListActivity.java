/*
 * Lists the items that passed through the user's approval, titled 经我审批, in two pager tabs. Tab one
 * posts "getAllMyApplyingList" and tab two posts "getAllMyApplyedList", each with userId and that
 * tab's page number. Results are passed to the BaseViewPager handlers. Tab one is requested in
 * onCreate and again from page 1 in every onResume. Tapping a row opens a detail screen chosen by
 * its type, with flag 1 or 2 depending on the tab.
 */
package com.pelronor.android.ui.oa.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.ProActivity;
import com.pelronor.android.ui.oa.TheOtherTodoActivity;
import com.pelronor.android.ui.oa.WaitingReadActivity;
import com.pelronor.android.ui.oa.entity.RspWatting;
import com.pelronor.android.ui.oa.message.BaseViewPager;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

public class ApproveListActivity extends BaseViewPager {

	/**
	 * Sent as the userId query parameter and kept across recreation through onSaveInstanceState.
	 */
	protected String userId = "";
	protected String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the launch extras; a null bundle leaves both fields as "".
		if (savedInstanceState != null) {
			this.getIntentInfo(savedInstanceState);
		} else {
			this.getIntentInfo(getIntent().getExtras());
		}

		adapterOne = new MyApproveAdapter(new ArrayList<Waiting>(), getApplicationContext(), llemptyOne);
		listviewOne.setAdapter(adapterOne);

		adapterTwo = new MyApproveAdapter(new ArrayList<Waiting>(), getApplicationContext(), llemptyTwo);
		listviewTwo.setAdapter(adapterTwo);
		this.loadDataOne();
	}

	protected void getIntentInfo(Bundle bundle) {
		if (bundle != null) {
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putString("userId", userId);
		outState.putString("userName", userName);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onListviewOneItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Flag 1 marks rows from tab one; it is sent to MyDetailsActivity only for types 01 to 03.
		toDetails(parent, position, 1);
	}

	@Override
	protected void onListviewTwoItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Flag 2 marks rows from tab two.
		toDetails(parent, position, 2);
	}

	private void toDetails(AdapterView<?> parent, int position, int flag) {
		Waiting waiting = (Waiting) parent.getItemAtPosition(position);
		// Types 01 to 03 go to MyDetailsActivity, 08 to ProActivity, 09 to WaitingReadActivity,
		// and any other type or null to TheOtherTodoActivity. userId is read from the launch
		// intent, not from the restored field.
		if ("01".equals(waiting.getType()) || "02".equals(waiting.getType()) || "03".equals(waiting.getType())) {
			Intent intent = new Intent(context, MyDetailsActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			intent.putExtra("userName", getIntent().getStringExtra("userName"));
			intent.putExtra("flag", flag);
			intent.putExtra("Waiting", waiting);
			startActivity(intent);
		} else if ("08".equals(waiting.getType())) {
			Intent intent = new Intent(context, ProActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			intent.putExtra("Waiting", waiting);
			startActivity(intent);
		} else if ("09".equals(waiting.getType())) {
			Intent intent = new Intent(context, WaitingReadActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			intent.putExtra("Waiting", waiting);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, TheOtherTodoActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			intent.putExtra("Waiting", waiting);
			startActivity(intent);
		}
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 在setContentView前调用才有效果

		setContentView(R.layout.my_approve);

		// Title 经我审批, with empty text for the right button.
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "经我审批", 0, "");

		return this;
	}

	@Override
	protected void findViews() {
		// The views are assigned before initBaseViewPager runs.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tvOne = (TextView) findViewById(R.id.tv_emails_recive);
		tvTwo = (TextView) findViewById(R.id.tv_emails_send);
		this.initBaseViewPager();
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onResume() {
		// 加载数据
		super.onResume();
		// The page is reset before the request, so the loading text in onStart shows and currPage
		// "1" is sent.
		pagenowOne = 1;
		loadDataOne();
	}

	@Override
	protected void loadDataOne() {
		this.getData("getAllMyApplyingList", 1);
	}

	@Override
	protected void loadDataTwo() {
		this.getData("getAllMyApplyedList", 2);
	}

	private void getData(String method, final int type) {
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("userId", userId);
		// For example, tab two on its third page sends currPage "3".
		parms.addQueryStringParameter("currPage", String.valueOf(type == 1 ? pagenowOne : pagenowTwo));
		HttpService.getInstance(This).doPost(method, parms, new RequestCallBack<String>() {

			@Override
			public LoadingParams onStart() {
				LoadingParams loadingParams = null;
				// Only the first page of a tab shows the loading text; later pages return null.
				if ((type == 1 ? pagenowOne : pagenowTwo) == 1) {
					loadingParams = new LoadingParams();
					loadingParams.setText("数据加载中...");
				}
				return loadingParams;
			}

			@Override
			public void onLoading(long total, long current) {

			}

			@Override
			public void onSuccess(String result) {
				RspWatting rsp = new RspWatting().decode(result);
				// Any code other than "1" shows responseMsg and leaves both lists unchanged.
				if ("1".equals(rsp.responseCode)) {
					if (type == 1) {
						handleRsponseOne(rsp.output);
					} else {
						handleRsponseTwo(rsp.output);
					}

				} else {
					showToastText(rsp.responseMsg);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				// Network failures only show the message.
				showToastText(msg);
			}
		});
	}

}
