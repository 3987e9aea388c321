package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.MsgContent;
import com.pelronor.android.ui.oa.entity.RspWattingDetails;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

/**
 * 通知、公告、新闻等其他待办: shows the item's tzggxw content from getAllWaitingDetail.
 */
public class TheOtherTodoActivity extends BaseActivity {

	private TextView msgTitle = null;
	private TextView tjrName = null;
	private TextView tjrTime = null;
	private TextView content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a Waiting extra, w is null and the calls below throw, so this screen must always
		// be started with one.
		Waiting w = (Waiting) getIntent().getSerializableExtra("Waiting");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", w.getId());
		params.addQueryStringParameter("type", w.getType());
		// The callback writes to the four TextView fields, so they must have been set before any
		// response arrives.
		HttpService.getInstance(This).doPost("getAllWaitingDetail", params, new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("正在获取待办信息...");
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				RspWattingDetails rsp = new RspWattingDetails().decode(result);
				// Any other response code leaves the views empty and shows the server's
				// responseMsg instead.
				if ("1".equals(rsp.responseCode)) {
					MsgContent msg = rsp.tzggxw;
					msgTitle.setText(msg.title);
					tjrName.setText(msg.username);
					tjrTime.setText(msg.sendtime);
					content.setText(msg.content);
				} else {
					showToastText(rsp.responseMsg);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}
		});
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.theothertodo);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "待办详情", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		msgTitle = (TextView) findViewById(R.id.title);
		tjrName = (TextView) findViewById(R.id.tjrName);
		tjrTime = (TextView) findViewById(R.id.tjrTime);
		content = (TextView) findViewById(R.id.content);
	}

	@Override
	protected void initListener() {
	}
}
