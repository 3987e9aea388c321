package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.RspWatting;
import com.pelronor.android.ui.oa.my.MyApproveAdapter;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

/**
 * 待办事项: the user's pending items (getAllWaitingList), reloaded on every resume; a tap opens
 * the item's screen by its type.
 */
public class TodoCenterActivity extends BaseActivity {

	private ListView lv = null;
	private MyApproveAdapter adapter = null;

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.todocenter);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "待办事项", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		lv = (ListView) findViewById(R.id.todo_listview);
		adapter = new MyApproveAdapter(new ArrayList<Waiting>(), this, findViewById(R.id.todo_empty));
		lv.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Types "01" to "03" open CaltemexPDFActivity, which also gets the user name and
				// org id. Type "08" opens ProActivity and "09" opens WaitingReadActivity. Every
				// other type keeps the default TheOtherTodoActivity, so for example type "05"
				// opens the plain detail screen.
				Waiting w = (Waiting) parent.getItemAtPosition(position);
				Intent intent = new Intent(This, TheOtherTodoActivity.class);
				if ("01".equals(w.getType()) || "02".equals(w.getType()) || "03".equals(w.getType())) {
					intent.setClass(This, CaltemexPDFActivity.class);
					intent.putExtra("userName", getIntent().getStringExtra("userName"));
					intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
				} else if ("08".equals(w.getType())) {
					intent.setClass(This, ProActivity.class);
				} else if ("09".equals(w.getType())) {
					intent.setClass(This, WaitingReadActivity.class);
				}
				// Every target gets userId and the Waiting; userId is forwarded from this screen's
				// own Intent, as IndexActivity set it.
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("Waiting", w);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		HttpService.getInstance(This).doPost("getAllWaitingList", params, new RequestCallBack<String>() {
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
				RspWatting rsp = new RspWatting().decode(result);
				// Only a response code of "1" changes the list. Otherwise the previous items stay
				// shown and the server's message appears.
				if ("1".equals(rsp.responseCode)) {
					adapter.updateAll(rsp.output);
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
}
