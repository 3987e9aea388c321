/*
 * Shows the details of one pending-read item and lets the user mark it as read. onCreate takes the
 * Waiting object from the "Waiting" extra and posts "getAllWaitingDetail" with the userId extra
 * and the item's id and type. On response code "1" the main-body list and the attachment list each
 * fill their own ListView through DataAdapter. Main-body entries are first copied into Accessory
 * objects, so both lists share one adapter class and one click listener. Tapping an entry with a
 * supported extension opens OfficePreviewActivity, and the title-bar right button posts "isread"
 * for the same item.
 */
package com.pelronor.android.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.base.BaseActivity;
import com.pelronor.android.db.Waiting;
import com.pelronor.android.service.HttpService;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.ui.oa.entity.Accessory;
import com.pelronor.android.ui.oa.entity.BaseEntity;
import com.pelronor.android.ui.oa.entity.MainBody;
import com.pelronor.android.ui.oa.entity.RspWattingDetails;
import com.pelronor.xutils.http.LoadingParams;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.RequestParams;

import java.util.ArrayList;

public class WaitingReadActivity extends BaseActivity {

	/**
	 * Last decoded detail response, replaced on every successful load.
	 */
	private RspWattingDetails rsp;
	private Waiting w;
	private ListView listViewFj;
	private ListView listViewZw;
	private String flag_type = ""; // 用于处理本地预览时的命令
	/**
	 * Local folder under external storage, passed to the preview screen as "docPath".
	 */
	private String docPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yhoa/document/document/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// w must be set before loadNetData here and before handleIsRead later, since both read its
		// id.
		w = (Waiting) getIntent().getSerializableExtra("Waiting");
		loadNetData();
	}

	@Override
	protected Activity initialize() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.waiting_read);
		setCustomTitleBar(R.drawable.tb_button_back_select, "", 0, "待我阅读", 0,
				"已阅");
		return this;
	}
	
	private void handleIsRead(){
		RequestParams params = new RequestParams();
		// Sends the same userId and id as the detail request; only the response code is checked,
		// "1" meaning success, and any other code shows the server's message.
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", w.getId());
		HttpService.getInstance(This).doPost("isread", params, new RequestCallBack<String>() {
			// onStart supplies the loading settings for this request: a cancelable prompt with a
			// progress text.
			public LoadingParams onStart() {
				LoadingParams load = new LoadingParams();
				load.setCancelable(true);
				load.setText("正在处理...");
				return load;
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onSuccess(String response) {
				BaseEntity rsp = new BaseEntity().decode(response);
				if ("1".equals(rsp.responseCode)) {
					showAndroidToast("处理成功");
				} else {
					showToastText(rsp.responseMsg);
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg) {
				showToastText(errorMsg);
			}
		});
	}

	/**
	 * 根据id 查询详情信息
	 */
	private void loadNetData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", getIntent().getStringExtra("userId"));
		params.addQueryStringParameter("id", w.getId());
		params.addQueryStringParameter("type", w.getType());

		// The request is asynchronous, so the list views found in findViews are only touched
		// later, in onSuccess.
		HttpService.getInstance(This).doPost("getAllWaitingDetail", params, new RequestCallBack<String>() {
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
					public void onSuccess(String response) {
						rsp = new RspWattingDetails().decode(response);
						if ("1".equals(rsp.responseCode)) {
							// 正文
							if (rsp.zwList != null && rsp.zwList.size() > 0) {
								ArrayList<Accessory> zwList = new ArrayList<Accessory>();
								for (MainBody zw : rsp.zwList) {
									Accessory ac = new Accessory();
									ac.fjId = zw.zwId;
									ac.fjName = zw.zwName;
									ac.fjType = zw.zwType;
									ac.fjUrl = zw.zwUrl;
									zwList.add(ac);
								}
								
								DataAdapter adapter = new DataAdapter(zwList,
										getApplicationContext());
								listViewZw.setAdapter(adapter);
							}

							// A null or empty list leaves that ListView without an adapter, so it
							// shows nothing.
							// 附件
							if (rsp.fjList != null && rsp.fjList.size() > 0) {
								DataAdapter adapter = new DataAdapter(
										rsp.fjList, getApplicationContext());
								listViewFj.setAdapter(adapter);
							}
						} else {
							showToastText(rsp.responseMsg);
						}
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						showToastText(errorMsg);
					}
				});
	}

	@Override
	protected void findViews() {
		listViewZw = (ListView) findViewById(R.id.listview_zw);
		listViewFj = (ListView) findViewById(R.id.listview_fj);
	}

	@Override
	protected void initListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition reads from whichever list was tapped, so one listener serves
				// both views.
				Accessory ac = (Accessory) parent.getItemAtPosition(position);
				itemClick(ac);
			}
		};
		listViewFj.setOnItemClickListener(listener);
		listViewZw.setOnItemClickListener(listener);
		
		rightBarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleIsRead();
			}
		});
	}

	private void itemClick(final Accessory ac) {
		String type = ac.fjType;
		// The extension check is exact and case-sensitive: "pdf" opens a preview, while "PDF" or
		// an unlisted type such as "zip" only shows a toast.
		if ("doc".equals(type) || "docx".equals(type) || "ppt".equals(type)
				|| "pptx".equals(type) || "xls".equals(type)
				|| "xlsx".equals(type) || "txt".equals(type)
				|| "pdf".equals(type) || "jpg".equals(type)
				|| "png".equals(type) || "gif".equals(type)
				|| "chm".equals(type) || "jpeg".equals(type)
				|| "aip".equals(type) || "bmp".equals(type)) {
			Intent intent = new Intent(WaitingReadActivity.this,
					OfficePreviewActivity.class);
			// The preview screen receives the item id, the local folder, the extension as "format"
			// and the download url.
			intent.putExtra("id", ac.fjId);
			intent.putExtra("docPath", docPath);
			intent.putExtra("format", type);
			intent.putExtra("url", ac.fjUrl);
			if (flag_type.equals("05")) {
				intent.putExtra("type", "email");
			} else if (flag_type.equals("03")) {
				intent.putExtra("type", "affiche");
			} else if (flag_type.equals("01")) {
				intent.putExtra("type", "notice");
			}
			// getExtras().getString reads the same "userId" extra that getStringExtra read for the
			// requests.
			intent.putExtra("userId", getIntent().getExtras().getString("userId"));
			startActivity(intent);
		} else {
			showToastText("该文件不支持本地预览!");
			return;
		}
	}

	/**
	 * Adapter used by both ListViews, rendering each Accessory as a msg_fj_item row with name,
	 * size and a type icon.
	 */
	class DataAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		// 保存整个list的数据
		private ArrayList<Accessory> list;

		/**
		 * @param list
		 *            数据源（实体类）
		 * @param context
		 *            上下文环境
		 */
		public DataAdapter(ArrayList<Accessory> list, Context context) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		// 获得数据数量
		@Override
		public int getCount() {
			// A null list counts as empty, so getItem and getView are only reached for positions
			// below this count.
			return list != null ? list.size() : 0;
		}

		// 获得某一位置的数据
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		// 获得唯一标识
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Accessory fj = list.get(position);
			ViewHolder holder;
			// A new row is inflated and its child views looked up once; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				// 缓存convertView中的显示控件
				convertView = inflater.inflate(R.layout.msg_fj_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_fj_name);
				holder.size = (TextView) convertView
						.findViewById(R.id.tv_fj_size);
				holder.imgMore = (ImageView) convertView
						.findViewById(R.id.img_fj_more);
				holder.imgType = (ImageView) convertView
						.findViewById(R.id.img_fj_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(fj.fjName);
			holder.size.setText(fj.fjSize);
			// Matching is by substring and in this order, so "docx" gets the doc icon and "xlsx"
			// the xls icon; anything else, images included, gets the default icon.
			if (fj.fjType.contains("doc")) {
				holder.imgType.setImageResource(R.drawable.icon_file_doc);
			} else if (fj.fjType.contains("pdf")) {
				holder.imgType.setImageResource(R.drawable.icon_file_pdf);
			} else if (fj.fjType.contains("xls")) {
				holder.imgType.setImageResource(R.drawable.icon_file_xls);
			} else {
				holder.imgType.setImageResource(R.drawable.icon_file_default);
			}

			return convertView;
		}

		/**
		 * 更新列表
		 */
		public void updateAll(ArrayList<Accessory> data) {
			// Replaces the whole backing list, then asks the ListView to redraw.
			this.list = data;
			notifyDataSetChanged();
		}

		class ViewHolder {
			public TextView name;
			public TextView size;
			public ImageView imgMore;
			public ImageView imgType;
		}
	}
}
