/*
 * Lists notices for the current user one server page at a time and opens NoticeDetailsActivity
 * when a row is tapped. loadData posts getAllMsg with userId and the page number pagenow, and on
 * success hands the response output to handleRsponse from BaseMsgActivity. The inner DataAdapter
 * holds the rows and sets their read and attachment markers from each message's flags, showing the
 * llempty view when there are none.
 */
package com.pelronor.android.ui.oa.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.ComMessage;
import com.pelronor.android.ui.oa.entity.RspComMsg;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

public class NoticeListActivity extends BaseMsgActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with an empty list and the first request is sent at once, so rows
		// appear only once the server replies.
		adapter = new DataAdapter(new ArrayList<ComMessage>(),
				getApplicationContext());
		listview.setAdapter(adapter);
		loadData();
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_listview);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "通知", 0, "");
		return this;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Builds placeholder rows: 20 messages with bodies cont---0 to cont---19, unread (readFlag
	 * "0") on page 1 and read on later pages, and an empty list when pagenow is 5.
	 */
	private ArrayList<ComMessage> initData() {
		ArrayList<ComMessage> list = new ArrayList<ComMessage>();
		if (pagenow != 5) {
			for (int i = 0; i < 20; i++) {
				ComMessage notice = new ComMessage();
				if (pagenow == 1) {
					notice.readFlag = "0";
				} else {
					notice.readFlag = "1";
				}
				notice.content = "cont---" + i;
				list.add(notice);
			}
		}
		return list;
	}

	@Override
	protected void onItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		ComMessage msg = (ComMessage) parent.getItemAtPosition(position);
		// The tapped message, the code "01" and its row position are passed on so the detail
		// screen can be opened for that row.
		itemCilckSkip(msg, "01", position,NoticeDetailsActivity.class);
	}

	@Override
	protected void loadData() {
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("userId", userId);
		parms.addQueryStringParameter("currPage", String.valueOf(pagenow));
		HttpService.getInstance(This).doPost("getAllMsg", parms,
				new RequestCallBack<String>() {
					@Override
					public LoadingParams onStart() {
						LoadingParams params = null;
						// Loading text is supplied only for the first page; later pages return
						// null LoadingParams.
						if (pagenow == 1) {
							params = new LoadingParams();
							params.setText("数据加载中...");
						}
						return params;
					}
					@Override
					public void onSuccess(String result) {
						// responseCode "1" means success and hands the output list on, while any
						// other code shows the server's responseMsg.
						RspComMsg rsp = new RspComMsg().decode(result);
						if ("1".equals(rsp.responseCode)) {
							handleRsponse(rsp.output);
						} else {
							showToastText(rsp.responseMsg);
						}
					}
					@Override
					public void onFailure(Throwable error, String msg) {
						showToastText(msg);
					}
					@Override
					public void onLoading(long total, long current) {
					}
				});
	}

	/**
	 * Adapter over ComMessage rows that also implements the list operations BaseListViewAdapter
	 * declares.
	 */
	private class DataAdapter extends BaseListViewAdapter {
		private ArrayList<ComMessage> list;
		private LayoutInflater inflater;

		class ViewHolder {
			public TextView title; // 标题
			public ImageView imgRead;
			public ImageView imgFj;
			public TextView content;
			public TextView sendtime;
			public TextView senduser;
		}

		public DataAdapter(ArrayList<ComMessage> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list != null ? list.size() : 0;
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
			ViewHolder holder = null;
			// New row views are inflated once and their children cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_notice_list_item,
						null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_notice_item_content);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_notice_item_title);
				holder.sendtime = (TextView) convertView
						.findViewById(R.id.tv_notice_item_sendtime);
				holder.senduser = (TextView) convertView
						.findViewById(R.id.tv_notice_item_senduser);
				holder.imgRead = (ImageView) convertView
						.findViewById(R.id.tv_notice_item_read);
				holder.imgFj = (ImageView) convertView
						.findViewById(R.id.tv_notice_item_fj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ComMessage msg = list.get(position);
			holder.title.setText(msg.title);
			// readFlag "1" hides the unread marker with INVISIBLE, keeping its space so titles
			// stay aligned, whereas the attachment icon uses GONE and gives its space up.
			if("1".equals(msg.readFlag)){
				holder.imgRead.setVisibility(View.INVISIBLE);
			}else{
				holder.imgRead.setVisibility(View.VISIBLE);
			}
			if("1".equals(msg.fjFlag)){
				holder.imgFj.setVisibility(View.VISIBLE);
			}else{
				holder.imgFj.setVisibility(View.GONE);
			}
			holder.sendtime.setText(msg.sendTime);
			// The body is parsed as HTML, so tags in content are rendered rather than shown.
			holder.content.setText(Html.fromHtml(msg.content));
			holder.senduser.setText(msg.userName);
			return convertView;
		}

		@Override
		public void addData(ArrayList data) {
			// Appends the new rows after the current ones and refreshes the empty-view state.
			list.addAll(data);
			notifyDataSetChanged();
			showEmpty();
		}

		@Override
		public void updateAll(ArrayList data) {
			// The passed list itself becomes the adapter's list, so later addData calls append
			// into the caller's object.
			list = data;
			notifyDataSetChanged();
			showEmpty();
		}

		@Override
		public void updatePositon(int position) {
				// Marks the row at this position as read, which hides its unread marker on redraw.
				list.get(position).readFlag="1";
			notifyDataSetChanged();
		}

		@Override
		public void showEmpty() {
			// The llempty view is shown only when the list has no rows.
			if (list.size() == 0) {
				llempty.setVisibility(View.VISIBLE);
			} else {
				llempty.setVisibility(View.GONE);
			}
		}
	}
}
