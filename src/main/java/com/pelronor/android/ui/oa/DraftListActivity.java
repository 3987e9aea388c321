/*
 * Lists draft templates grouped by category. onCreate posts getDraftList for the user in the
 * "userId" extra; on success the answer is flattened into rows, each category row followed by its
 * templates, which one adapter draws with two layouts. Only template rows can be tapped, and a tap
 * passes the template and the user on to DraftPDFActivity.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.Draft;
import com.pelronor.android.ui.oa.entity.DraftOneList;
import com.pelronor.android.ui.oa.entity.RspDraft;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 拟稿: the draft templates under their categories (getDraftList); a tap on a template opens it
 * in DraftPDFActivity.
 */
public class DraftListActivity extends BaseActivity {

	private ListView lv = null;
	/** Each category (DraftOneList) followed by its templates (Draft). */
	private List<Object> rows = new ArrayList<Object>();
	private BaseAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		HttpService.getInstance(This).doPost("getDraftList", params, new RequestCallBack<String>() {
			@Override
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				// The user may cancel the loading dialog while the list loads.
				load.setCancelable(true);
				load.setText("正在获取拟稿模板...");
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String result) {
				RspDraft rsp = new RspDraft().decode(result);
				// responseCode "1" is success; anything else shows the server's responseMsg.
				if ("1".equals(rsp.responseCode)) {
					for (DraftOneList one : rsp.output) {
						rows.add(one);
						// Example: categories X with templates x1, x2 and Y with y1 give rows X,
						// x1, x2, Y, y1.
						rows.addAll(one.getDraftList());
					}
					// The adapter reads rows directly, so it must be told after they change.
					adapter.notifyDataSetChanged();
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
		setContentView(R.layout.draft_list);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "拟稿", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
		lv = (ListView) findViewById(R.id.todo_listview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep a recycled category view from being handed to a template
				// row, and the reverse.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return rows.get(position) instanceof Draft ? 1 : 0;
			}

			@Override
			public boolean isEnabled(int position) {
				// Category rows are disabled, so onItemClick only sees Draft rows; its cast relies
				// on this.
				return rows.get(position) instanceof Draft;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object row = rows.get(position);
				// Inflated only when nothing is recycled; both layouts carry tv_fj_name, which
				// gets the template's gg3201 or the category's gg0301.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							row instanceof Draft ? R.layout.draft_item : R.layout.draft_fenlei, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_fj_name)).setText(row instanceof Draft
						? ((Draft) row).getGg3201() : ((DraftOneList) row).getGg0301());
				return convertView;
			}
		};
		lv.setAdapter(adapter);
		// The empty view shows while rows is empty: before the answer, and after a failure or an
		// empty list.
		lv.setEmptyView(findViewById(R.id.todo_empty));
	}

	@Override
	protected void initListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Draft draft = (Draft) rows.get(position);
				Intent intent = new Intent(This, DraftPDFActivity.class);
				// The template travels under the "Waiting" key, and its gg0002 becomes the "type"
				// extra.
				intent.putExtra("Waiting", draft);
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				intent.putExtra("userName", getIntent().getStringExtra("userName"));
				intent.putExtra("topTitle", draft.getGg3201());
				intent.putExtra("type", draft.getGg0002());
				startActivity(intent);
			}
		});
	}
}
