/*
 * Lists notices one page at a time. onCreate installs an empty DataAdapter and calls loadData,
 * which posts the user id and current page to getAllAffiche. A reply is decoded as RspComMsg: on
 * success its output goes to the inherited handleRsponse, otherwise the server message is toasted.
 * Tapping a row passes its ComMessage and position to itemCilckSkip for AfficheDetailsActivity.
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

/**
 * 公告 列表页面
 */
public class AfficheListActivity extends BaseMsgActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with an empty list, so showEmpty and getCount work before the first reply
		// arrives.
		adapter = new DataAdapter(new ArrayList<ComMessage>(),getApplicationContext());
		listview.setAdapter(adapter);
		loadData();
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_listview);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "公告", 0, "");
		return this;
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void findViews() {
	}

	/*
	   * 刷新列表数据
	   */
	@Override
	protected void loadData() {
		// The page number is read when the request is built, so pagenow must already point at the
		// wanted page.
		RequestParams parms = new RequestParams();
		parms.addQueryStringParameter("userId", userId);
		parms.addQueryStringParameter("currPage", String.valueOf(pagenow));
		HttpService.getInstance(This).doPost("getAllAffiche", parms, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(Throwable error, String msg) {
				showToastText(msg);
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public LoadingParams onStart() {
				// Only the first page supplies loading text; for pagenow 2 or later onStart
				// returns null.
				LoadingParams params = null;
				if (pagenow == 1) {
					params = new LoadingParams();
					params.setText("数据加载中...");
				}
				return params;
			}

			@Override
			public void onSuccess(String result) {
				// Code "1" marks success; comparing from the literal avoids a NullPointerException
				// when responseCode is absent.
				RspComMsg rsp = new RspComMsg().decode(result);
				if ("1".equals(rsp.responseCode))
					handleRsponse(rsp.output);
				else 
					showToastText(rsp.responseMsg);
			}
		});
	}

	@Override
	protected void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		ComMessage msg = (ComMessage) parent.getItemAtPosition(position);
		itemCilckSkip(msg, "03", position, AfficheDetailsActivity.class);
	}

	/**
	 * Adapter over the ComMessage list; addData appends a page, updateAll replaces the list, and
	 * each change rechecks the inherited empty view.
	 */
	private class DataAdapter extends BaseListViewAdapter {
		private ArrayList<ComMessage> list;
		private LayoutInflater inflater;

		public DataAdapter(ArrayList<ComMessage> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			ViewHolder holder;
			// Rows are inflated once and reused, and the ViewHolder kept in the tag spares
			// findViewById calls on recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_notice_list_item,null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.tv_notice_item_content);
				holder.title = (TextView) convertView.findViewById(R.id.tv_notice_item_title);
				holder.sendtime = (TextView) convertView.findViewById(R.id.tv_notice_item_sendtime);
				holder.senduser = (TextView) convertView.findViewById(R.id.tv_notice_item_senduser);
				holder.imgRead = (ImageView) convertView.findViewById(R.id.tv_notice_item_read);
				holder.imgFj = (ImageView) convertView.findViewById(R.id.tv_notice_item_fj);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is rewritten on each call, because a recycled row still shows its
			// previous message.
			ComMessage msg = list.get(position);
			holder.title.setText(msg.title);
			
			// Read flag "1" hides the unread icon but keeps its space (INVISIBLE); any other
			// value, null included, shows it.
			if ("1".equals(msg.readFlag))
				holder.imgRead.setVisibility(View.INVISIBLE);
			else
				holder.imgRead.setVisibility(View.VISIBLE);
			// Attachment icon shows only for fjFlag "1"; "0" or null sets GONE, so it takes no
			// space.
			if ("1".equals(msg.fjFlag))
				holder.imgFj.setVisibility(View.VISIBLE);
			else
				holder.imgFj.setVisibility(View.GONE);
			
			holder.sendtime.setText(msg.sendTime);
			holder.content.setText(Html.fromHtml(msg.content));
			holder.senduser.setText(msg.userName);
			return convertView;
		}

		class ViewHolder {
			public TextView content;
			public TextView title;
			public TextView sendtime;
			public TextView senduser;
			public ImageView imgRead;
			public ImageView imgFj;
		}

		@Override
		public void addData(ArrayList data) {
			this.list.addAll(data);
			this.notifyDataSetChanged();
			showEmpty();
		}

		@Override
		public void updateAll(ArrayList data) {
			// Replaces the list reference itself, so later addData calls append into the list the
			// caller passed.
			this.list = data;
			this.notifyDataSetChanged();
			showEmpty();
		}
		
		/**
		 * Sets readFlag to "1" in place, so the refresh makes getView hide that row's unread icon.
		 */
		public void updatePositon(int position) {
			list.get(position).readFlag = "1";
			notifyDataSetChanged();
		}
		@Override
		public void showEmpty() {
			if(list.size() == 0){
				llempty.setVisibility(View.VISIBLE);
			}else{
				llempty.setVisibility(View.GONE);
			}
		}
	}

}
